// Stand-in for fabric-permissions-api's Options (me.lucko.fabric.api.permissions.v0): a player's meta values, set by the console host.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

public final class Options {
    private static final Map<UUID, Map<String, String>> META = new ConcurrentHashMap<>();

    private Options() {}

    /** Console host ({@code meta NAME KEY VALUE}): sets one meta value for one player. */
    public static void set(UUID player, String key, String value) {
        META.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static Optional<String> get(class_1297 entity, String key) {
        Map<String, String> m = entity == null ? null : META.get(entity.method_5667());
        return Optional.ofNullable(m == null ? null : m.get(key));
    }
}
