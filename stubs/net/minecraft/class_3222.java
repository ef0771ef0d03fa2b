// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player connected to the stand-in server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    /** getServerWorld */
    public class_3218 method_51469() { return server.method_3847(class_1937.field_25179); }
}
