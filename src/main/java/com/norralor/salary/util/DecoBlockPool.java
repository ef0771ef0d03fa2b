package com.norralor.salary.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/**
 * Blocs décoratifs donnés par les règles {@code bloc_deco}, tirés au hasard.
 * Construit au démarrage du serveur depuis le registre des items.
 */
public final class DecoBlockPool {

    // Vanilla decorative block items a bloc_deco rule may hand out; an id the registry lacks is
    // skipped by build().
    private static final String[] IDS = {
            "flower_pot", "lantern", "soul_lantern", "chain", "bookshelf", "candle",
            "white_carpet", "red_carpet", "moss_carpet", "glass_pane", "oak_fence",
            "chiseled_stone_bricks", "terracotta"
    };

    private static List<class_1792> pool = List.of();

    private DecoBlockPool() {}

    /** (Re)construit le pool depuis le registre des items. */
    public static void build() {
        List<class_1792> found = new ArrayList<>();
        for (String id : IDS) {
            class_7923.field_41178.method_17966(class_2960.method_60655("minecraft", id)).ifPresent(found::add);
        }
        pool = List.copyOf(found);
    }

    public static int poolSize() {
        return pool.size();
    }

    /** Un bloc décoratif au hasard, ou une pile vide si le pool est vide. */
    public static class_1799 randomStack(class_5819 random) {
        List<class_1792> p = pool;
        if (p.isEmpty()) return class_1799.field_8037;
        return new class_1799(p.get(random.method_43048(p.size())));
    }
}
