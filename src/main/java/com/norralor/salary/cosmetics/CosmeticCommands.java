/*
 * Registers a staff-only /cosmetiques command tree. "donner" finds an online player and asks
 * CosmeticLibrary.giveRandom for a skin, which can be limited to one folder. "oublier" finds a
 * player, online or through the profile cache, and clears the cosmetics CosmeticLibrary has
 * recorded for them. Both branches use the same PLAYERS suggestions, the coloured prefix() and the
 * error helper. register() only hooks the registration event, and registerAll builds the tree when
 * that event fires.
 */
package com.norralor.salary.cosmetics;

import com.norralor.salary.command.SalaryPerms;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5250;

/**
 * Commande staff des cosmétiques : {@code /cosmetiques donner <joueur> [dossier]}
 * tire un cosmétique de la bibliothèque pour un joueur connecté,
 * {@code /cosmetiques oublier <joueur>} efface sa mémoire des cosmétiques reçus.
 */
public final class CosmeticCommands {

    private CosmeticCommands() {}

    /** Propose les joueurs en ligne dont le nom commence par la saisie. */
    private static final SuggestionProvider<class_2168> PLAYERS = (ctx, b) -> {
        // Both sides are lowercased, so typing "al" suggests "Alice". An empty input suggests
        // every name in the list.
        String typed = b.getRemaining().toLowerCase();
        for (String n : ctx.getSource().method_9211().method_3760().method_14580()) {
            if (n.toLowerCase().startsWith(typed)) b.suggest(n);
        }
        return b.buildFuture();
    };

    public static void register() {
        // The dispatcher comes from the event itself, so the tree is built every time the callback
        // fires.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> registerAll(dispatcher));
    }

    /** The folder is the rest of the line, so a sub-folder such as "cadeaux/noel" can be given. */
    static void registerAll(CommandDispatcher<class_2168> d) {
        // The requires predicate sits on the root, so anyone SalaryPerms.staff rejects sees
        // neither subcommand.
        d.register(class_2170.method_9247("cosmetiques")
                .requires(SalaryPerms.staff(SalaryPerms.COSMETIQUES, 2))
                .then(class_2170.method_9247("donner")
                        .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                .executes(ctx -> cmdGive(ctx, null))
                                .then(class_2170.method_9244("dossier", StringArgumentType.greedyString())
                                        .executes(ctx -> cmdGive(ctx, StringArgumentType.getString(ctx, "dossier"))))))
                .then(class_2170.method_9247("oublier")
                        .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                .executes(CosmeticCommands::cmdForget))));
    }

    private static int cmdGive(CommandContext<class_2168> ctx, String folder) {
        String name = StringArgumentType.getString(ctx, "joueur");
        // The lookup returns null for an offline player, so giving a cosmetic needs the player to
        // be connected.
        class_3222 p = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (p == null) return error(ctx, "Joueur introuvable (il doit être connecté) : " + name);
        // Null means no folder restriction. A given folder becomes a one-element immutable list.
        List<String> filter = folder == null ? null : List.of(folder);
        CosmeticLibrary.Skin skin = CosmeticLibrary.giveRandom(p, "commande", filter);
        // Every null result from giveRandom ends up as this one generic error, so the message
        // cannot say why.
        if (skin == null) return error(ctx, "Aucun cosmétique n'a pu être donné à " + p.method_5477().getString() + ".");
        // The true flag also relays the message to other operators, as Minecraft's feedback call
        // does.
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470("Cosmétique ").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(skin.displayName()).method_27692(class_124.field_1076))
                .method_10852(class_2561.method_43470(" donné à " + p.method_5477().getString() + ".").method_27692(class_124.field_1060)), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdForget(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "joueur");
        // An offline player is found through the server's profile cache.
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14566(name);
        Optional<GameProfile> gp;
        if (online != null) {
            gp = Optional.of(online.method_7334());
        } else {
            class_3312 cache = ctx.getSource().method_9211().method_3793();
            // A missing cache is treated like an unknown name and ends in the "Joueur inconnu"
            // error.
            gp = cache != null ? cache.method_14515(name) : Optional.empty();
        }
        if (gp.isEmpty()) return error(ctx, "Joueur inconnu : " + name);
        // The count is taken before forget so the message reports how many were cleared. Zero
        // still counts as a success.
        int count = CosmeticLibrary.owned(gp.get().getId()).size();
        CosmeticLibrary.forget(gp.get().getId());
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470(count + " cosmétique(s) oublié(s) pour " + gp.get().getName()
                        + " : il peut les recevoir à nouveau.").method_27692(class_124.field_1060)), true);
        return Command.SINGLE_SUCCESS;
    }

    private static class_5250 prefix() {
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Cosmétiques").method_27692(class_124.field_1076))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    /** Returns 0 so the command counts as failed; the message goes to the command source. */
    private static int error(CommandContext<class_2168> ctx, String msg) {
        // The message goes out in the error style through the source's error channel, and no
        // feedback is broadcast.
        ctx.getSource().method_9213(prefix().method_10852(class_2561.method_43470(msg).method_27692(class_124.field_1061)));
        return 0;
    }
}
