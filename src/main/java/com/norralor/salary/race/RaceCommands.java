/*
 * Registers /setrace for players and staff. A player's choice is checked against RaceConfig and
 * held in the pending map with a timestamp. It is written through DynastyRaces only when confirmed
 * within 60 seconds. The admin branch, gated by its own node, views, clears, removes or sets the
 * races of a player found online, in Bank's stored names or in the server's profile cache. It then
 * tells that player when they are online. Replies share one prefix, and race lists share the
 * racesText formatting.
 */
package com.norralor.salary.race;

import com.norralor.salary.api.DynastyRaces;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.perm.PermsBridge;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5250;

/**
 * Choix de race en deux temps : le joueur choisit, puis confirme. Le staff
 * gère les races via /setrace admin.
 */
public final class RaceCommands {
    /**
     * Permission nodes checked through PermsBridge. The choose node gates the whole command, and
     * the admin node gates only the admin branch.
     */
    public static final String CHOISIR = "dynasty.race.choisir";
    public static final String ADMIN = "dynasty.race.admin";

    /**
     * Window in milliseconds (60 s) between a choice and its confirmation. An older pending entry
     * is refused by cmdConfirm.
     */
    private static final long CONFIRM_MS = 60_000;

    /** Choix en attente de confirmation. */
    private record Pending(List<String> races, long at) {}

    /**
     * Holds one pending choice per player UUID. A new choice overwrites the old one, confirmer and
     * annuler remove it, and expiry is checked only when confirming.
     */
    private static final Map<UUID, Pending> pending = new HashMap<>();

    private RaceCommands() {}

    /**
     * Lowercases the typed text and offers each race id that starts with it, with the race's
     * display name as tooltip. For example, typing "El" looks for ids starting with "el".
     */
    private static final SuggestionProvider<class_2168> RACES = (ctx, b) -> {
        String typed = b.getRemaining().toLowerCase();
        for (RaceConfig.Race r : RaceConfig.all()) {
            if (r.id().startsWith(typed))
                b.suggest(r.id(), class_2561.method_43470(r.name()));
        }
        return b.buildFuture();
    };

    /**
     * Matches names case-insensitively against the typed prefix but suggests each name in its own
     * case.
     */
    private static final SuggestionProvider<class_2168> PLAYERS = (ctx, b) -> {
        String typed = b.getRemaining().toLowerCase();
        for (String n : ctx.getSource().method_9211().method_3760().method_14580()) {
            if (n.toLowerCase().startsWith(typed)) b.suggest(n);
        }
        return b.buildFuture();
    };

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> registerAll(dispatcher));
    }

    /**
     * Without a permissions API, PermsBridge returns the default true, so any source may use
     * /setrace.
     */
    private static Predicate<class_2168> joueur() { return src -> PermsBridge.check(src, CHOISIR, true); }
    /**
     * Without a permissions API, this falls back to vanilla operator level 2.
     */
    private static Predicate<class_2168> admin() { return src -> PermsBridge.check(src, ADMIN, 2); }

    /**
     * The literals confirmer, annuler and admin sit beside the race1 argument. Brigadier prefers a
     * matching literal, so those words are not read as race names. One or two race arguments lead
     * to cmdChoose for players, or to cmdAdminSet under admin definir; vider passes an empty list.
     */
    static void registerAll(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("setrace")
                .requires(joueur())
                .executes(RaceCommands::cmdShow)
                // choix perso, en deux temps
                .then(class_2170.method_9247("confirmer").executes(RaceCommands::cmdConfirm))
                .then(class_2170.method_9247("annuler").executes(RaceCommands::cmdCancel))
                .then(class_2170.method_9247("admin")
                        .requires(admin())
                        .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                .then(class_2170.method_9247("voir").executes(RaceCommands::cmdAdminView))
                                .then(class_2170.method_9247("vider").executes(ctx -> cmdAdminSet(ctx, List.of())))
                                .then(class_2170.method_9247("retirer")
                                        .then(class_2170.method_9244("race", StringArgumentType.word()).suggests(RACES)
                                                .executes(RaceCommands::cmdAdminRemove)))
                                .then(class_2170.method_9247("definir")
                                        .then(class_2170.method_9244("race1", StringArgumentType.word()).suggests(RACES)
                                                .executes(ctx -> cmdAdminSet(ctx, List.of(str(ctx, "race1"))))
                                                .then(class_2170.method_9244("race2", StringArgumentType.word()).suggests(RACES)
                                                        .executes(ctx -> cmdAdminSet(ctx, List.of(str(ctx, "race1"), str(ctx, "race2")))))))))
                .then(class_2170.method_9244("race1", StringArgumentType.word()).suggests(RACES)
                        .executes(ctx -> cmdChoose(ctx, List.of(str(ctx, "race1"))))
                        .then(class_2170.method_9244("race2", StringArgumentType.word()).suggests(RACES)
                                .executes(ctx -> cmdChoose(ctx, List.of(str(ctx, "race1"), str(ctx, "race2")))))));
    }

    // ── Joueur ─────────────────────────────────────────────────────────────

    private static int cmdShow(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Shows the caller's races first. Then it lists every configured race as a name whose
        // hover and click both carry /setrace with its id, and ends with the per-player limit.
        class_3222 p = ctx.getSource().method_9207();
        List<String> mine = DynastyRaces.getRaces(p.method_5667());
        p.method_7353(prefix().method_10852(class_2561.method_43470("Tes races : ").method_27692(class_124.field_1080))
                .method_10852(mine.isEmpty() ? class_2561.method_43470("aucune").method_27692(class_124.field_1063) : racesText(mine)), false);
        class_5250 list = class_2561.method_43470("Races : ").method_27692(class_124.field_1080);
        boolean first = true;
        // The first flag keeps the separator off the front, so three races give "A, B, C".
        for (RaceConfig.Race r : RaceConfig.all()) {
            if (!first) list.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1063));
            first = false;
            list.method_10852(class_2561.method_43470(r.name()).method_10862(class_2583.field_24360
                    .method_10977(r.color())
                    .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("/setrace " + r.id())))
                    .method_10958(new class_2558(class_2558.class_2559.field_11745, "/setrace " + r.id()))));
        }
        p.method_7353(list, false);
        p.method_7353(class_2561.method_43470("Au plus " + RaceConfig.maxPerPlayer()
                + " races par personne. /setrace <race> [race2]").method_27692(class_124.field_1063), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdChoose(CommandContext<class_2168> ctx, List<String> wanted)
            throws CommandSyntaxException {
        // Nothing is saved here; the result is only stored as a pending choice to confirm.
        class_3222 p = ctx.getSource().method_9207();
        List<String> ids = new ArrayList<>();
        // Each name is resolved through RaceConfig to its id, so two names for one race count as a
        // duplicate. The first unknown or repeated name stops the command with 0.
        for (String w : wanted) {
            RaceConfig.Race r = RaceConfig.get(w);
            if (r == null) return error(p, "Race inconnue : " + w + " (tape /setrace pour la liste)");
            if (ids.contains(r.id())) return error(p, "Tu as donné deux fois la même race.");
            ids.add(r.id());
        }
        List<String> current = DynastyRaces.getRaces(p.method_5667());
        List<String> result;
        // In free choice, the new list replaces the current races. Otherwise the new ids are
        // appended after the current ones, and a choice that adds nothing is refused.
        if (RaceConfig.freeChoice()) {
            result = ids;
        } else {
            result = new ArrayList<>(current);
            for (String id : ids) if (!result.contains(id)) result.add(id);
            if (result.equals(current)) return error(p, "Tu as déjà cette race.");
        }
        // The limit applies to the final list. With a maximum of 2 and current [a], choosing b and
        // c gives [a, b, c], which is refused with "1 race(s) sur 2".
        if (result.size() > RaceConfig.maxPerPlayer()) {
            return error(p, RaceConfig.freeChoice()
                    ? "Au plus " + RaceConfig.maxPerPlayer() + " races par personne."
                    : "Tu as déjà " + current.size() + " race(s) sur " + RaceConfig.maxPerPlayer()
                    + ". Pour en changer, demande à un membre du staff.");
        }
        pending.put(p.method_5667(), new Pending(result, System.currentTimeMillis()));
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470("Tu seras : ").method_27692(class_124.field_1080))
                .method_10852(racesText(result)), false);
        if (!RaceConfig.freeChoice()) {
            p.method_7353(class_2561.method_43470(
                    "⚠ Ce choix est définitif : seul le staff pourra retirer une race.")
                    .method_27692(class_124.field_1054), false);
        }
        p.method_7353(class_2561.method_43470("[Confirmer]")
                .method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1060)
                        .method_10982(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/setrace confirmer"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Valider (60 s)"))))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(class_2561.method_43470("[Annuler]")
                        .method_10862(class_2583.field_24360
                                .method_10977(class_124.field_1061)
                                .method_10958(new class_2558(class_2558.class_2559.field_11750, "/setrace annuler")))),
                false);
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdConfirm(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // Removing before the checks makes each pending choice single-use. An expired or rejected
        // choice is gone, and the player must choose again.
        Pending pd = pending.remove(p.method_5667());
        if (pd == null || System.currentTimeMillis() - pd.at() > CONFIRM_MS)
            return error(p, "Aucun choix de race en attente.");
        List<String> current = DynastyRaces.getRaces(p.method_5667());
        // Outside free choice, the pending list must still hold every current race. If staff added
        // a race after the choice, that race is missing from the list, so confirmation is refused
        // instead of dropping it.
        if (!RaceConfig.freeChoice() && !pd.races().containsAll(current))
            return error(p, "Tes races ont changé entre-temps, recommence.");
        // DynastyRaces decides validity; a false return is reported without details.
        if (!DynastyRaces.setRaces(p.method_5667(), pd.races()))
            return error(p, "Choix invalide, recommence.");
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470("Tu es désormais : ").method_27692(class_124.field_1060))
                .method_10852(racesText(pd.races())), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdCancel(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // Removes whatever is pending and reports success even when nothing was pending.
        pending.remove(p.method_5667());
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470("Choix annulé.").method_27692(class_124.field_1080)), false);
        return Command.SINGLE_SUCCESS;
    }

    // ── Admin ──────────────────────────────────────────────────────────────

    private static int cmdAdminView(CommandContext<class_2168> ctx) {
        // Races are read by UUID after resolving the name, so a player who is not online can still
        // be viewed.
        Target t = resolve(ctx, str(ctx, "joueur"));
        if (t == null) return adminError(ctx, "Joueur inconnu.");
        List<String> races = DynastyRaces.getRaces(t.id());
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470(t.name() + " : ").method_27692(class_124.field_1080))
                .method_10852(races.isEmpty() ? class_2561.method_43470("aucune race").method_27692(class_124.field_1063) : racesText(races)), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdAdminRemove(CommandContext<class_2168> ctx) {
        Target t = resolve(ctx, str(ctx, "joueur"));
        if (t == null) return adminError(ctx, "Joueur inconnu.");
        String raw = str(ctx, "race");
        RaceConfig.Race r = RaceConfig.get(raw);
        // A name RaceConfig knows becomes its id. Otherwise the raw text, lowercased, is tried as
        // an id, so an id RaceConfig no longer knows can still be removed.
        String id = r != null ? r.id() : raw.toLowerCase();
        List<String> races = DynastyRaces.getRaces(t.id());
        // The list read from DynastyRaces is edited and then written back, which keeps the
        // player's other races in their order.
        if (!races.remove(id)) return adminError(ctx, t.name() + " n'a pas la race " + raw + ".");
        DynastyRaces.setRaces(t.id(), races);
        ctx.getSource().method_9226(() -> prefix().method_10852(class_2561.method_43470(
                "Race " + RaceConfig.nameOf(id) + " retirée à " + t.name() + ".").method_27692(class_124.field_1060)), true);
        // The message reaches the player only when online; the change applies either way.
        notify(ctx, t, class_2561.method_43470("Le staff t'a retiré la race " + RaceConfig.nameOf(id) + ".").method_27692(class_124.field_1054));
        return Command.SINGLE_SUCCESS;
    }

    private static int cmdAdminSet(CommandContext<class_2168> ctx, List<String> wanted) {
        Target t = resolve(ctx, str(ctx, "joueur"));
        if (t == null) return adminError(ctx, "Joueur inconnu.");
        // Every name must be a configured race before DynastyRaces is asked. The empty list from
        // vider skips this loop and clears the races.
        for (String w : wanted) if (RaceConfig.get(w) == null)
            return adminError(ctx, "Race inconnue : " + w);
        if (!DynastyRaces.setRaces(t.id(), wanted))
            return adminError(ctx, "Races invalides (doublon ou trop nombreuses).");
        // Reads the stored races back, so the staff message and the player notice show what
        // DynastyRaces actually kept.
        List<String> now = DynastyRaces.getRaces(t.id());
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470("Races de " + t.name() + " : ").method_27692(class_124.field_1060))
                .method_10852(now.isEmpty() ? class_2561.method_43470("aucune").method_27692(class_124.field_1063) : racesText(now)), true);
        notify(ctx, t, class_2561.method_43470("Tes races ont été modifiées par le staff : ").method_27692(class_124.field_1054)
                .method_10852(now.isEmpty() ? class_2561.method_43470("aucune").method_27692(class_124.field_1063) : racesText(now)));
        return Command.SINGLE_SUCCESS;
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private record Target(UUID id, String name) {}

    /**
     * Tries three sources in order: an online player by name, then Bank's stored names, then the
     * server's profile cache when it exists. A null return means none of them knew the name.
     */
    private static Target resolve(CommandContext<class_2168> ctx, String name) {
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (online != null) return new Target(online.method_5667(), online.method_5477().getString());
        UUID known = Bank.findByName(name);
        if (known != null) return new Target(known, Bank.nameOf(known));
        class_3312 cache = ctx.getSource().method_9211().method_3793();
        Optional<GameProfile> gp = cache != null ? cache.method_14515(name) : Optional.empty();
        return gp.map(g -> new Target(g.getId(), g.getName())).orElse(null);
    }

    private static void notify(CommandContext<class_2168> ctx, Target t, class_2561 msg) {
        // Looks the player up by UUID; offline targets get no message.
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14602(t.id());
        if (online != null) online.method_7353(prefix().method_10852(msg), false);
    }

    /**
     * Joins ids with " · ". A known race shows its name in its colour, and an unknown id shows as
     * raw text in a fixed colour. An empty list gives empty text.
     */
    public static class_5250 racesText(List<String> ids) {
        class_5250 t = class_2561.method_43473();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) t.method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063));
            RaceConfig.Race r = RaceConfig.get(ids.get(i));
            t.method_10852(class_2561.method_43470(r != null ? r.name() : ids.get(i))
                    .method_27692(r != null ? r.color() : class_124.field_1080));
        }
        return t;
    }

    private static String str(CommandContext<class_2168> ctx, String name) {
        return StringArgumentType.getString(ctx, name);
    }

    private static class_5250 prefix() {
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Races").method_27692(class_124.field_1076))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    /**
     * Returning 0 instead of SINGLE_SUCCESS reports the command as not succeeding.
     */
    private static int error(class_3222 p, String msg) {
        p.method_7353(prefix().method_10852(class_2561.method_43470(msg).method_27692(class_124.field_1061)), false);
        return 0;
    }

    /**
     * Replies through the command source and needs no player, unlike error, so admin commands also
     * work from a non-player source.
     */
    private static int adminError(CommandContext<class_2168> ctx, String msg) {
        ctx.getSource().method_9213(class_2561.method_43470(msg));
        return 0;
    }
}
