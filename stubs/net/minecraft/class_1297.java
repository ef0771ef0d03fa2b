// Stand-in for Minecraft's Entity (intermediary class_1297): UUID, name, server, sneaking, op level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    protected final UUID uuid;
    protected final String name;
    protected MinecraftServer server;
    private boolean sneaking;
    private final class_5819 random = new class_5819();

    protected class_1297(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** getUuid */
    public UUID method_5667() { return uuid; }

    /** getUuidAsString */
    public String method_5845() { return uuid.toString(); }

    /** getName */
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    /** getServer */
    public MinecraftServer method_5682() { return server; }

    /** isSneaking */
    public boolean method_5715() { return sneaking; }

    /** setSneaking */
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /** getRandom */
    public class_5819 method_59922() { return random; }

    /** hasPermissionLevel: the op level the server gives this entity. */
    public boolean method_5687(int level) {
        return server != null && server.method_3760().opLevel(uuid) >= level;
    }
}
