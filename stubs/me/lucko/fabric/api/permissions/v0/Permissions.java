// Stand-in for fabric-permissions-api's Permissions (me.lucko.fabric.api.permissions.v0): node values per player set by the console host, else the default or the op level.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2168;

public final class Permissions {
    private static final Map<UUID, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();

    private Permissions() {}

    /** Console host ({@code perm NAME NODE true|false}): sets one node for one player. */
    public static void set(UUID player, String node, boolean value) {
        NODES.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(node, value);
    }

    /** The value set for this exact node, or null (no entity, or nothing set). */
    private static Boolean value(class_1297 entity, String node) {
        if (entity == null) return null;
        Map<String, Boolean> m = NODES.get(entity.method_5667());
        return m == null ? null : m.get(node);
    }

    public static boolean check(class_2168 source, String node, boolean def) {
        Boolean v = value(source.method_44023(), node);
        return v != null ? v : def;
    }

    public static boolean check(class_2168 source, String node, int opLevel) {
        Boolean v = value(source.method_44023(), node);
        return v != null ? v : source.method_9259(opLevel);
    }

    public static boolean check(class_1297 entity, String node, boolean def) {
        Boolean v = value(entity, node);
        return v != null ? v : def;
    }

    public static boolean check(class_1297 entity, String node, int opLevel) {
        Boolean v = value(entity, node);
        return v != null ? v : entity.method_5687(opLevel);
    }
}
