// Console host (stand-in for the game and its loader): loads the mod from fabric.mod.json, starts the stand-in server and reads lines from standard input.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import com.norralor.salary.NorraLorSalaryMod;

import me.lucko.fabric.api.permissions.v0.Options;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_1937;
import net.minecraft.server.MinecraftServer;

public final class ConsoleHost {
    /** The mods the loader reports as loaded. */
    public static final Set<String> MODS = Set.of("minecraft", "fabricloader", "fabric-api",
            "fabric-permissions-api-v0", ArmourersWorkshop.MOD_ID, NorraLorSalaryMod.MOD_ID);

    private final Path gameDir;
    private MinecraftServer server;
    private boolean stopped;
    private boolean loaded;

    public ConsoleHost(Path gameDir) { this.gameDir = gameDir; }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(Path.of(args.length > 0 ? args[0] : "run"));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) host.handle(line);
        host.stop();
    }

    public MinecraftServer server() { return server; }

    /** Runs the entry points that fabric.mod.json names, then starts the server; after stop(), starts another world in the same session. */
    public void start() throws Exception {
        if (!loaded) load();
        server = new MinecraftServer(gameDir);
        // The game gives this callback a real registry access and the environment of the running
        // server; this host passes null and ALL, so a mod that reads the access while registering
        // would fail.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null, class_2170.class_5364.ALL);
        // SERVER_STARTING is never fired, and SERVER_STARTED comes right after command
        // registration; the game fires SERVER_STARTING before it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    private void load() throws Exception {
        loaded = true;
        FabricLoader.getInstance().setUp(gameDir, MODS);
        JsonObject mod;
        try (var in = ConsoleHost.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        new ArmourersWorkshop().onInitialize();
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    public void stop() {
        if (server == null) return;
        // Only SERVER_STOPPING is fired here; the game also fires SERVER_STOPPED once the server
        // has shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server = null;
        stopped = true;
    }

    /** Runs the lines and returns what they printed. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        Consumer<String> previous = Out.sink;
        Out.sink = out::add;
        try {
            for (String l : lines) handle(l);
        } finally {
            Out.sink = previous;
        }
        return out;
    }

    public void handle(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) { command(server.method_3739(), line.substring(1)); return; }
        String[] a = line.split(" +");
        try {
            switch (a[0]) {
                case "stop" -> stop();
                case "join" -> join(a[1]);
                case "quit" -> quit(player(a[1]));
                case "op" -> server.method_3760().setOpLevel(class_1657.offlineUuid(a[1]), Integer.parseInt(a[2]));
                case "perm" -> Permissions.set(class_1657.offlineUuid(a[1]), a[2], Boolean.parseBoolean(a[3]));
                case "meta" -> Options.set(class_1657.offlineUuid(a[1]), a[2], line.split(" +", 4)[3]);
                case "give" -> player(a[1]).method_31548().method_7398(new class_1799(item(a[2]), Integer.parseInt(a[3])));
                case "inv" -> inventory(player(a[1]));
                case "use" -> use(player(a[1]), a.length > 2 && a[2].equals("sneak"));
                case "tooltip" -> tooltip(item(a[1]));
                case "mine" -> mine(player(a[1]), a[2]);
                case "fish" -> fish(player(a[1]), item(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                case "tick" -> tick(Integer.parseInt(a[1]));
                case "time" -> {
                    class_3218 overworld = server.method_3847(class_1937.field_25179);
                    overworld.method_29959(overworld.method_8532() + Long.parseLong(a[1]));
                    tick(1);
                }
                case "hud" -> hud();
                default -> {
                    if (a.length > 1 && a[1].startsWith("/")) command(new class_2168(server, player(a[0]), false),
                            line.substring(line.indexOf('/') + 1));
                    else Out.line("[host] ERREUR : ligne inconnue : " + line);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException e) {
            Out.line("[host] ERREUR : " + line + " : " + e.getMessage());
        }
    }

    private void command(class_2168 source, String command) {
        try {
            server.method_3734().method_9235().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("Erreur inattendue dans la commande : " + e));
            e.printStackTrace();
        }
    }

    private class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("joueur non connecté : " + name);
        return p;
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_17966(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("objet inconnu : " + id));
    }

    private void join(String name) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalStateException("déjà connecté");
        GameProfile profile = new GameProfile(class_1657.offlineUuid(name), name);
        class_3222 player = new class_3222(server, profile);
        server.method_3793().method_14508(profile);
        server.method_3760().add(player);
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) client.field_1724 = new class_746(profile);
        // Fabric passes a packet sender as the second argument of this event; this host passes
        // null.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    }

    private void quit(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().remove(player);
    }

    private void inventory(class_3222 player) {
        var inv = player.method_31548();
        StringBuilder sb = new StringBuilder("[inv] " + player.method_7334().getName() + " :");
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) sb.append(' ').append(i).append('=').append(s);
        }
        Out.line(sb.toString());
    }

    private void use(class_3222 player, boolean sneak) {
        player.method_5660(sneak);
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (stack.method_7960()) throw new IllegalStateException("main vide");
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_51469(), player, class_1268.field_5808);
        var inv = player.method_31548();
        inv.method_5447(inv.field_7545, result.value());
        inv.method_5431();
        player.method_5660(false);
    }

    private static void tooltip(class_1792 item) {
        class_1799 stack = new class_1799(item);
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        item.method_7851(stack, null, lines, null);
        for (class_2561 l : lines) Out.line("[tooltip] " + l.getString());
    }

    private void mine(class_3222 player, String blockId) {
        class_2248 block = class_7923.field_41175.method_17966(class_2960.method_60654(blockId))
                .orElseThrow(() -> new IllegalArgumentException("bloc inconnu : " + blockId));
        // Every break is reported at the same fixed position (0, 64, 0) with a null block entity;
        // Fabric fires this event for each real break with the broken block's own position.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.method_51469(), player,
                new class_2338(0, 64, 0), block.method_9564(), null);
    }

    /** The catch goes where the fishing mixin sends it, then into the player's inventory. */
    private void fish(class_3222 player, class_1792 item, int count) {
        class_1799 caught = new class_1799(item, count);
        NorraLorSalaryMod.FISHING.onFishCaught(player, caught);
        player.method_31548().method_7398(caught);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickOnce();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    private void hud() {
        class_310 client = class_310.method_1551();
        class_490 screen = new class_490();
        client.method_1507(screen);
        screen.method_25394(new class_332(), 0, 0, 0f);
    }
}
