package com.norralor.salary.perm;

import java.lang.reflect.Method;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2168;

/**
 * Point d'entrée unique des permissions du mod. Si Fabric Permissions API est
 * présent (fabric-permissions-api-v0), tout passe par PermsApi ; sinon on retombe
 * sur le vanilla (niveau d'op) ou sur le défaut fourni.
 *
 * Détection faite une fois, au chargement de la classe : PermsApi n'est
 * appelé que si la lib est présente.
 */
public final class PermsBridge {
    private static final boolean API =
            FabricLoader.getInstance().isModLoaded("fabric-permissions-api-v0");

    private PermsBridge() {}

    public static boolean hasApi() { return API; }

    /**
     * Without the permissions API the node is ignored and the given default decides, whoever the
     * source is.
     */
    public static boolean check(class_2168 src, String node, boolean def) {
        return API ? PermsApi.check(src, node, def) : def;
    }

    /**
     * Without the API, falls back to the source's own op-level check.
     */
    public static boolean check(class_2168 src, String node, int opLevel) {
        return API ? PermsApi.check(src, node, opLevel) : src.method_9259(opLevel);
    }

    public static boolean check(class_1297 entity, String node, boolean def) {
        return API ? PermsApi.check(entity, node, def) : def;
    }

    /**
     * In the fallback only players can pass; any other entity is refused.
     */
    public static boolean check(class_1297 entity, String node, int opLevel) {
        if (API) return PermsApi.check(entity, node, opLevel);
        return entity instanceof class_1657 p && p.method_5687(opLevel);
    }

    private static Method optionsGet;
    private static boolean optionsLooked = false;

    /** Métadonnée permission sous forme de texte (null si absent). Via
     *  reflection sur me.lucko...Options, cherchée une seule fois. */
    public static String meta(class_1297 entity, String key) {
        if (!API) return null;
        try {
            // The flag is set before the lookup, so a missing class or method is tried only once
            // and meta returns null from then on.
            if (!optionsLooked) {
                optionsLooked = true;
                Class<?> c = Class.forName("me.lucko.fabric.api.permissions.v0.Options");
                optionsGet = c.getMethod("get", class_1297.class, String.class);
            }
            if (optionsGet == null) return null;
            Object r = optionsGet.invoke(null, entity, key);
            // An Optional result is unwrapped; any failure during lookup or invocation also yields
            // null.
            if (r instanceof Optional<?> o) {
                return o.map(Object::toString).orElse(null);
            }
            return r != null ? r.toString() : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
