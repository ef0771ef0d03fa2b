// Stand-in for the Armourer's Workshop mod: its give command finds a skin file in its library folder and hands the player a skin item.
package host;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class ArmourersWorkshop implements ModInitializer {
    public static final String MOD_ID = "armourers_workshop";
    private class_1792 skin;

    @Override
    public void onInitialize() {
        skin = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, "skin"),
                new class_1792(new class_1792.class_1793().method_7889(1)));
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                class_2170.method_9247("armourers").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("giveSkin")
                                .then(class_2170.method_9244("joueur", StringArgumentType.word())
                                        .then(class_2170.method_9244("fichier", StringArgumentType.greedyString())
                                                .executes(this::giveSkin))))));
    }

    /** Library folder of the skins: {@code <game dir>/armourers_workshop/skin-library}. */
    public static Path library() {
        return FabricLoader.getInstance().getGameDir().resolve(MOD_ID).resolve("skin-library");
    }

    private int giveSkin(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "joueur");
        class_3222 player = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (player == null) throw error("Joueur introuvable : " + name);
        String file = StringArgumentType.getString(ctx, "fichier").trim();
        if (file.length() >= 2 && file.startsWith("\"") && file.endsWith("\"")) file = file.substring(1, file.length() - 1);
        Path f = library().resolve(file.startsWith("/") ? file.substring(1) : file).normalize();
        if (!f.startsWith(library()) || !Files.isRegularFile(f)) throw error("Skin introuvable : " + file);
        // The stack is the bare registered skin item and holds nothing about the file named,
        // whereas Armourer's Workshop skin items carry the skin they show; this stub only checks
        // that the file exists under the library.
        player.method_31548().method_7398(new class_1799(skin));
        String done = "Skin " + file + " donné à " + name;
        ctx.getSource().method_9226(() -> class_2561.method_43470(done), false);
        return 1;
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(class_2561.method_43470(message)).create();
    }
}
