package com.norralor.salary.util;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Poissons (POISSON_PECHE) et plats pré-connus du cuisinier (PLAT_CUISINE).
 * Construit au démarrage du serveur depuis le registre des items.
 */
public final class FoodRegistry {

    // Vanilla fish items, as a fishing rod reels them in.
    private static final String[] FISH = { "cod", "salmon", "tropical_fish", "pufferfish" };

    // Vanilla cooked foods and dishes known in advance ("plats pré-connus"); raw foods are left out.
    private static final String[] DISHES = {
            "cooked_beef", "cooked_porkchop", "cooked_chicken", "cooked_mutton", "cooked_rabbit",
            "cooked_cod", "cooked_salmon", "baked_potato", "bread", "cookie", "pumpkin_pie", "cake",
            "mushroom_stew", "rabbit_stew", "beetroot_soup", "dried_kelp"
    };

    private static Set<class_1792> fish = Set.of();
    private static Set<class_1792> dishes = Set.of();

    private FoodRegistry() {}

    /** (Re)construit les deux listes ; un id absent du registre est ignoré. */
    public static void build() {
        fish = items(FISH);
        dishes = items(DISHES);
    }

    private static Set<class_1792> items(String[] ids) {
        Set<class_1792> out = new HashSet<>();
        for (String id : ids) {
            class_7923.field_41178.method_17966(class_2960.method_60655("minecraft", id)).ifPresent(out::add);
        }
        return Set.copyOf(out);
    }

    public static int knownFoodsCount() {
        return dishes.size();
    }

    public static boolean isFish(class_1799 stack) {
        return !stack.method_7960() && fish.contains(stack.method_7909());
    }

    public static boolean isCookedFood(class_1799 stack) {
        return !stack.method_7960() && dishes.contains(stack.method_7909());
    }
}
