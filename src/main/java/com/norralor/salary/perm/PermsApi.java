package com.norralor.salary.perm;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_1297;
import net.minecraft.class_2168;

/**
 * Appels directs à Fabric Permissions API. Seul {@link PermsBridge} s'en sert,
 * et seulement quand la lib est chargée : la classe {@code Permissions} n'est
 * résolue qu'au premier appel.
 */
public final class PermsApi {
    private PermsApi() {}

    public static boolean check(class_2168 src, String node, boolean def) {
        return Permissions.check(src, node, def);
    }

    public static boolean check(class_2168 src, String node, int opLevel) {
        return Permissions.check(src, node, opLevel);
    }

    public static boolean check(class_1297 entity, String node, boolean def) {
        return Permissions.check(entity, node, def);
    }

    public static boolean check(class_1297 entity, String node, int opLevel) {
        return Permissions.check(entity, node, opLevel);
    }
}
