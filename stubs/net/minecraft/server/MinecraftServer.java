// Stand-in for Minecraft's MinecraftServer: world folder, overworld, ticks, players, commands, user cache.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3218 overworld = new class_3218();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3312 userCache = new class_3312();
    private int ticks;

    /** The world lies in {@code <game dir>/world}. */
    public MinecraftServer(Path gameDir) { this.worldDir = gameDir.resolve("world"); }

    /** getSavePath */
    public Path method_27050(class_5218 path) { return worldDir.resolve(path.relativePath()); }

    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }

    /** getCommandSource: the console's. */
    public class_2168 method_3739() { return new class_2168(this, null, false); }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** getTicks */
    public int method_3780() { return ticks; }

    /** getUserCache */
    public class_3312 method_3793() { return userCache; }

    /** getWorld: the overworld only. */
    public class_3218 method_3847(class_5321<class_1937> key) { return key.equals(class_1937.field_25179) ? overworld : null; }

    /** One tick: the counter and the overworld's clock move on. */
    public void tickOnce() {
        ticks++;
        overworld.method_29959(overworld.method_8532() + 1);
    }
}
