package com.norralor.salary.api;

import com.norralor.salary.perm.PermsBridge;

import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2168;

/**
 * API publique de permissions NorraLor — destinée aux autres mods.
 * Les wrappers rendent le câblage d'une capacité une ligne.
 */
public final class DynastyPermissions {
    /**
     * Each method forwards to PermsBridge; the wrappers only fix the default argument.
     */
    private DynastyPermissions() {}

    /** Capacité accessible à tout joueur par défaut. */
    public static Predicate<class_2168> player(String node) {
        // Default true: allowed unless the permission layer denies the node.
        return src -> PermsBridge.check(src, node, true);
    }

    /** Capacité réservée au staff (op niveau {@code opLevel} par défaut). */
    public static Predicate<class_2168> staff(String node, int opLevel) {
        // The default is given as an op level instead of a boolean, so staff capabilities follow
        // operator rank.
        return src -> PermsBridge.check(src, node, opLevel);
    }

    /** Vérifie directement un nœud (gates inline, cooldowns, pré-conditions). */
    public static boolean check(class_2168 src, String node, boolean def) {
        return PermsBridge.check(src, node, def);
    }

    /** Vérifie directement un nœud pour une entité. */
    public static boolean check(class_1297 entity, String node, int opLevel) {
        return PermsBridge.check(entity, node, opLevel);
    }
}
