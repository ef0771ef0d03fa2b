// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): a player's or the console's; prints feedback and errors.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_3222 player, boolean silent) {
        this.server = server;
        this.player = player;
        this.silent = silent;
    }

    private String label() { return player == null ? "console" : player.method_7334().getName(); }

    /** getPlayer: null for the console. */
    public class_3222 method_44023() { return player; }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new SimpleCommandExceptionType(class_2561.method_43470("Un joueur est requis pour exécuter cette commande ici")).create();
        }
        return player;
    }

    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** getName */
    public String method_9214() { return player == null ? "Server" : player.method_7334().getName(); }

    /** withSilent */
    public class_2168 method_9217() { return new class_2168(server, player, true); }

    /** hasPermissionLevel: the console has level 4, a player his op level. */
    public boolean method_9259(int level) { return player == null ? level <= 4 : player.method_5687(level); }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here, unlike Minecraft, where true also relays the feedback to
        // other operators; in this stub the text only goes to the host output, prefixed by the
        // source's label.
        if (!silent) host.Out.line("[" + label() + "] " + feedback.get().getString());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        if (!silent) host.Out.line("[" + label() + "] ERREUR : " + message.getString());
    }
}
