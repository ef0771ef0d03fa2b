/*
 * Builds the /salary command tree and answers each subcommand by reading or changing salary, job
 * and balance data. register adds one callback that declares every literal and argument node, each
 * gated by a SalaryPerms check and routed to a private cmd method. The handlers share the injected
 * data and salary managers plus static config and bank classes, and reply line by line through
 * send or method_9226. The reload path reloads every config before paying loan funds and migrating
 * cached players, and the default-jobs path writes a new job file and then runs that same reload.
 */
package com.norralor.salary.command;

import com.norralor.salary.NorraLorSalaryMod;
import com.norralor.salary.api.DynastyJobs;
import com.norralor.salary.config.PlayerSalaryData;
import com.norralor.salary.config.SalaryDataManager;
import com.norralor.salary.cosmetics.CosmeticConfig;
import com.norralor.salary.cosmetics.CosmeticLibrary;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.LoanConfig;
import com.norralor.salary.economy.Loans;
import com.norralor.salary.economy.SolarBank;
import com.norralor.salary.event.InGameTimeTracker;
import com.norralor.salary.event.SalaryManager;
import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.PaymentSchedule;
import com.norralor.salary.job.SalaryConfig;
import com.norralor.salary.job.SalaryRule;
import com.norralor.salary.job.SalaryTrigger;
import com.norralor.salary.race.RaceCommands;
import com.norralor.salary.race.RaceConfig;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;

public class SalaryCommand {

    /**
     * Supplies per-player salary records by UUID; every handler that shows or checks a player's
     * job reads it from here.
     */
    private final SalaryDataManager dataManager;
    /**
     * Receives recorded trigger events and forced payouts; the handlers only forward to it and
     * never compute pay themselves.
     */
    private final SalaryManager     salaryManager;

    /**
     * Offers every job id from the current SalaryConfig.allJobs() list; it is read on each
     * completion, so ids added by a reload show up at once.
     */
    private static final SuggestionProvider<class_2168> JOB_SUGGESTIONS =
        (ctx, builder) -> {
            for (JobDefinition j : SalaryConfig.allJobs()) builder.suggest(j.id());
            return builder.buildFuture();
        };

    private static final SuggestionProvider<class_2168> TRIGGER_SUGGESTIONS =
        (ctx, builder) -> {
            // Upper-casing the typed text lets a lowercase prefix match the upper-case enum names;
            // empty input matches every trigger because every name starts with "".
            String typed = builder.getRemaining().toUpperCase();
            for (SalaryTrigger t : SalaryTrigger.values()) {
                // Each match is offered with the trigger's description as its tooltip text, so
                // "min" suggests every trigger whose name begins with "MIN".
                if (t.name().startsWith(typed))
                    builder.suggest(t.name(), class_2561.method_43470(t.description));
            }
            return builder.buildFuture();
        };

    /**
     * Both collaborators are held for the life of the command object and shared by all handlers
     * registered below.
     */
    public SalaryCommand(SalaryDataManager dataManager, SalaryManager salaryManager) {
        this.dataManager   = dataManager;
        this.salaryManager = salaryManager;
    }

    /**
     * Registers once with the callback, so the tree is rebuilt each time the dispatcher fires the
     * event; call it once per mod start to avoid a second callback.
     */
    public void register() {
        // Player-facing nodes use SalaryPerms.joueur, admin nodes use SalaryPerms.staff with a
        // level, and logfor has its own guild-aware check; the optional player or amount argument
        // is a child node, so the bare literal runs with null or 1.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("salary")

            // /salary info [joueur]
            .then(class_2170.method_9247("info")
                .requires(SalaryPerms.joueur(SalaryPerms.INFO))
                .executes(ctx -> cmdInfo(ctx, null))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> cmdInfo(ctx, class_2186.method_9315(ctx, "player")))))

            // /salary balance [joueur]
            .then(class_2170.method_9247("balance")
                .requires(SalaryPerms.joueur(SalaryPerms.BALANCE))
                .executes(ctx -> cmdBalance(ctx, null))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> cmdBalance(ctx, class_2186.method_9315(ctx, "player")))))

            // /salary jobs
            .then(class_2170.method_9247("jobs")
                .requires(SalaryPerms.joueur(SalaryPerms.JOBS))
                .executes(this::cmdJobs))

            // /salary taux [métier]
            .then(class_2170.method_9247("taux")
                .requires(SalaryPerms.joueur(SalaryPerms.TAUX))
                .executes(ctx -> cmdTaux(ctx, null))
                .then(class_2170.method_9244("job", StringArgumentType.word())
                    .suggests(JOB_SUGGESTIONS)
                    .executes(ctx -> cmdTaux(ctx, StringArgumentType.getString(ctx, "job")))))

            // /salary set <joueur> <métier> — admin
            .then(class_2170.method_9247("set")
                .requires(SalaryPerms.staff(SalaryPerms.SET, 2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("job", StringArgumentType.word())
                        .suggests(JOB_SUGGESTIONS)
                        .executes(ctx -> cmdSet(ctx, class_2186.method_9315(ctx, "player"),
                                                     StringArgumentType.getString(ctx, "job"))))))

            // /salary log <déclencheur> [montant] — s'enregistrer soi-même
            .then(class_2170.method_9247("log")
                .requires(SalaryPerms.staff(SalaryPerms.LOG, 2))
                .then(class_2170.method_9244("trigger", StringArgumentType.word())
                    .suggests(TRIGGER_SUGGESTIONS)
                    .executes(ctx -> cmdLog(ctx, ctx.getSource().method_9207(),
                                            StringArgumentType.getString(ctx, "trigger"), 1))
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 100_000))
                        .executes(ctx -> cmdLog(ctx, ctx.getSource().method_9207(),
                                                StringArgumentType.getString(ctx, "trigger"),
                                                IntegerArgumentType.getInteger(ctx, "amount"))))))

            // /salary logfor <joueur> <déclencheur> [montant] — valider le travail d'un joueur,
            //   limité à sa guilde sans droit global
            .then(class_2170.method_9247("logfor")
                .requires(SalaryPerms.logforOuGuilde())
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("trigger", StringArgumentType.word())
                        .suggests(TRIGGER_SUGGESTIONS)
                        .executes(ctx -> cmdLogFor(ctx, class_2186.method_9315(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "trigger"), 1))
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 100_000))
                            .executes(ctx -> cmdLogFor(ctx, class_2186.method_9315(ctx, "player"),
                                                            StringArgumentType.getString(ctx, "trigger"),
                                                            IntegerArgumentType.getInteger(ctx, "amount")))))))

            // /salary recharger
            .then(class_2170.method_9247("recharger")
                .requires(SalaryPerms.staff(SalaryPerms.RECHARGER, 2))
                .executes(this::cmdReload))

            // /salary paynow — admin, force les paiements de tous les joueurs connectés
            .then(class_2170.method_9247("paynow")
                .requires(SalaryPerms.staff(SalaryPerms.PAYNOW, 4))
                .executes(ctx -> {
                    // forcePayNow runs once for each entry in the list from method_14571, so only
                    // players in that list at this moment are paid.
                    for (class_3222 p : ctx.getSource().method_9211().method_3760().method_14571()) {
                        salaryManager.forcePayNow(p);
                    }
                    // The single summary line is sent with true as the second argument, unlike the
                    // per-line replies of the info command.
                    ctx.getSource().method_9226(
                        () -> class_2561.method_43470("Paiements forcés pour tous les joueurs.")
                            .method_27692(class_124.field_1060), true);
                    // Always returns 1, even when the list was empty and nobody was paid.
                    return 1;
                }))

            // /salary metiers-defaut — pose les 9 métiers par défaut (avec confirmation)
            .then(class_2170.method_9247("metiers-defaut")
                .requires(SalaryPerms.staff(SalaryPerms.RESET, 4))
                .executes(ctx -> {
                    // Only shows the warning with a clickable [Confirmer] that carries the command
                    // string "/salary metiers-defaut-confirmer"; nothing is written until that
                    // command or the nested "confirmer" literal runs.
                    ctx.getSource().method_9226(
                        () -> class_2561.method_43470("⚠ Remplace metiers.json par les 9 métiers de la refonte 4.0.0 (l'ancien fichier est sauvegardé). ")
                            .method_27692(class_124.field_1054)
                            .method_10852(class_2561.method_43470("[Confirmer]")
                                .method_27694(st -> st.method_10977(class_124.field_1060).method_10982(true)
                                    .method_10958(new class_2558(
                                        class_2558.class_2559.field_11750,
                                        "/salary metiers-defaut-confirmer"))
                                    .method_10949(new class_2568(
                                        class_2568.class_5247.field_24342,
                                        class_2561.method_43470("Installer les 9 métiers maintenant")))))
                        , false);
                    // The nested confirmer node has no requires of its own, so it is reachable
                    // only through this node and its staff level 4 check.
                    return 1;
                })
                .then(class_2170.method_9247("confirmer").executes(this::cmdDefaults)))
            .then(class_2170.method_9247("metiers-defaut-confirmer")
                .requires(SalaryPerms.staff(SalaryPerms.RESET, 4))
                .executes(this::cmdDefaults))

            // /salary reset <joueur> — admin
            .then(class_2170.method_9247("reset")
                .requires(SalaryPerms.staff(SalaryPerms.RESET, 4))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> cmdReset(ctx, class_2186.method_9315(ctx, "player"))))))
        );
    }

    // ── /salary info ──────────────────────────────────────────────────────

    private int cmdInfo(CommandContext<class_2168> ctx, class_3222 target) {
        // Any exception while resolving the player or building the lines becomes an "Erreur"
        // message with its text and a return of 0; lines already sent before the failure stay
        // sent.
        try {
        // With no target the caller's own player from method_9207 is used.
        class_3222 player = target != null ? target : ctx.getSource().method_9207();
        PlayerSalaryData   data   = dataManager.get(player.method_5667());
        JobDefinition      job    = data.getJob();
        // Three cases: a resolved job shows its display name, a stored id with no definition left
        // shows it as vanished, and no id at all shows "Aucun".
        String jobLabel = job != null ? job.displayName()
            : (data.getJobId() != null ? "Inconnu (" + data.getJobId() + " n'existe plus)" : "Aucun");

        send(ctx, class_2561.method_43470("── Informations salaire ──").method_27692(class_124.field_1065));
        send(ctx, class_2561.method_43470("Joueur : ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(player.method_5477().getString()).method_27692(class_124.field_1068)));
        send(ctx, class_2561.method_43470("Métier : ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(jobLabel).method_27692(class_124.field_1075)));
        // An empty race list prints "aucune"; otherwise RaceCommands.racesText builds the text.
        List<String> races = data.getRaces();
        send(ctx, class_2561.method_43470("Races : ").method_27692(class_124.field_1080)
            .method_10852(races.isEmpty()
                ? class_2561.method_43470("aucune").method_27692(class_124.field_1063)
                : RaceCommands.racesText(races)));
        // The current bank balance and the SolarBank balance share one line, each formatted by its
        // own CurrencyConfig method.
        send(ctx, class_2561.method_43470("Solde : ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(CurrencyConfig.format(Bank.balance(player.method_5667()))).method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(CurrencyConfig.solarFormat(SolarBank.balance(player.method_5667()))).method_27692(class_124.field_1054)));
        // getTotalBalance is the lifetime sum of salaries earned, which can differ from the
        // current bank balance on the line above.
        send(ctx, class_2561.method_43470("Total des salaires gagnés : ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(CurrencyConfig.format(data.getTotalBalance())).method_27692(class_124.field_1054)));
        send(ctx, class_2561.method_43470("Dernier paiement : ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("+" + CurrencyConfig.format(data.getLastPayment()))
                .method_27692(class_124.field_1060)));
        // Deferred pay only exists when pay is not instant, so the line is skipped in instant mode
        // or when nothing is pending.
        if (!SalaryConfig.instantPay() && data.getPendingDeferred() > 0)
            send(ctx, class_2561.method_43470("En attente (début de paie) : ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(CurrencyConfig.format(data.getPendingDeferred())).method_27692(class_124.field_1076)));
        // A minimum of 0 or below hides the attendance line entirely.
        int requis = SalaryConfig.presenceMinFixe();
        if (requis > 0) {
            // The day index is method_8532 divided by 24000 using whole-number division, so 50000
            // gives day 2.
            long jour  = player.method_51469().method_8532() / InGameTimeTracker.DAY_TICKS;
            // Math.max guards against a monthDays of 0 or less, which would otherwise divide by
            // zero; with 30 days, day 2 falls in month 0.
            int  jours = data.joursPresence(jour / Math.max(1, SalaryConfig.monthDays()));
            send(ctx, class_2561.method_43470("Présence ce mois-ci : ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(Math.min(jours, requis) + "/" + requis + " jours")
                    .method_27692(jours >= requis ? class_124.field_1060 : class_124.field_1054))
                .method_10852(class_2561.method_43470(" (fixe complet à " + requis + " jours, sinon au prorata)")
                    .method_27692(class_124.field_1063)));
        }
        // Pending monthly rewards plus the fixed pay of the current job, or the jobless fixed
        // amount when the player has none; for example 40 pending plus a 100 fixed shows 140.
        int monthly = data.getPendingMonthly()
            + (job != null ? job.monthlyFixed() : SalaryConfig.joblessFixed());
        // Nothing is shown when the sum is 0.
        if (monthly > 0)
            send(ctx, class_2561.method_43470("À venir en fin de mois : ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(CurrencyConfig.format(monthly)).method_27692(class_124.field_1076)));
        return 1;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Erreur : " + e.getMessage()));
            return 0;
        }
    }

    // ── /salary balance ───────────────────────────────────────────────────

    private int cmdBalance(CommandContext<class_2168> ctx, class_3222 target) {
        try {
        // The same self-or-target choice as info, with the same catch-all error reply below.
        class_3222 player = target != null ? target : ctx.getSource().method_9207();
        PlayerSalaryData   data   = dataManager.get(player.method_5667());
        send(ctx, class_2561.method_43470(player.method_5477().getString() + " — solde : "
            + CurrencyConfig.format(Bank.balance(player.method_5667()))
            + " (salaires gagnés depuis le début : " + CurrencyConfig.format(data.getTotalBalance()) + ")")
            .method_27692(class_124.field_1065));
        return 1;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Erreur : " + e.getMessage()));
            return 0;
        }
    }

    // ── /salary jobs ──────────────────────────────────────────────────────

    private int cmdJobs(CommandContext<class_2168> ctx) {
        // Lists every configured job with its id, name, a 24h tag for always-payable jobs and the
        // monthly fixed amount only when above 0.
        send(ctx, class_2561.method_43470("── Métiers disponibles ── (/salary taux <métier> pour le détail)")
            .method_27692(class_124.field_1065));
        for (JobDefinition job : SalaryConfig.allJobs()) {
            send(ctx, class_2561.method_43470("  • " + job.id() + " → " + job.displayName()
                + (job.alwaysPayable() ? " [24h/24]" : "")
                + (job.monthlyFixed() > 0
                    ? " — fixe " + CurrencyConfig.format(job.monthlyFixed()) + "/mois" : ""))
                .method_27692(class_124.field_1080));
        }
        // The jobless line appears only when a fixed amount exists for players with no job.
        if (SalaryConfig.joblessFixed() > 0)
            send(ctx, class_2561.method_43470("  Sans métier : fixe "
                + CurrencyConfig.format(SalaryConfig.joblessFixed())
                + "/mois, sans primes").method_27692(class_124.field_1063));
        return 1;
    }

    // ── /salary taux ──────────────────────────────────────────────────────

    private int cmdTaux(CommandContext<class_2168> ctx, String jobId) {
        JobDefinition job;
        // An explicit id must resolve through SalaryConfig.getJob or the command fails with 0.
        if (jobId != null) {
            job = SalaryConfig.getJob(jobId);
            if (job == null) {
                ctx.getSource().method_9213(class_2561.method_43470("Métier inconnu : " + jobId));
                return 0;
            }
        } else {
            // method_44023 may give null, which the code checks; a caller with no player, or a
            // player with no job, gets the "Aucun métier" error.
            class_3222 player = ctx.getSource().method_44023();
            job = player != null ? dataManager.get(player.method_5667()).getJob() : null;
            if (job == null) {
                ctx.getSource().method_9213(
                    class_2561.method_43470("Aucun métier. Utilise /salary taux <métier>."));
                return 0;
            }
        }
        send(ctx, class_2561.method_43470("── " + job.displayName() + " ──").method_27692(class_124.field_1065));
        // Each rule becomes one line built from reward, deco bonus, threshold, trigger description
        // and end-of-month note.
        for (SalaryRule r : job.rules()) {
            String line = "  • " + CurrencyConfig.format(r.reward())
                + (r.bonusDecoBlock() ? " + 1 bloc déco" : "")
                + (r.threshold() == 1 ? " par " : " tous les " + r.threshold() + " × ")
                + r.trigger().description
                + (!SalaryConfig.instantPay() && r.schedule() == PaymentSchedule.FIN_DE_MOIS
                    ? " (versé en fin de mois)" : "");
            send(ctx, class_2561.method_43470(line).method_27692(class_124.field_1080));
        }
        if (job.monthlyFixed() > 0)
            send(ctx, class_2561.method_43470("  • Fixe : " + CurrencyConfig.format(job.monthlyFixed())
                + " par mois in-game").method_27692(class_124.field_1080));
        // Only when the job has neither rules nor a fixed amount is it marked as paying nothing.
        if (job.rules().isEmpty() && job.monthlyFixed() == 0)
            send(ctx, class_2561.method_43470("  (aucune règle de paie)").method_27692(class_124.field_1063));
        // %02d pads single digits, so start 8 and end 20 give "08h00–20h00".
        String hours = String.format("%02dh00–%02dh00",
            SalaryConfig.payStartHour(), SalaryConfig.payEndHour());
        // Instant mode takes precedence over a job's always-payable flag, and only when neither
        // holds are the configured hours shown.
        send(ctx, class_2561.method_43470(SalaryConfig.instantPay() ? "  Paie instantanée"
            : (job.alwaysPayable() ? "  Payé 24h/24" : "  Horaires de paie : " + hours))
            .method_27692(class_124.field_1062));
        return 1;
    }

    // ── /salary set ──────────────────────────────────────────────────────

    private int cmdSet(CommandContext<class_2168> ctx,
                       class_3222 target, String jobId) {
        // An unknown id stops here before any data is touched.
        JobDefinition job = SalaryConfig.getJob(jobId);
        if (job == null) {
            ctx.getSource().method_9213(
                class_2561.method_43470("Métier inconnu : " + jobId + " (voir /salary jobs)"));
            return 0;
        }
        // Stores the id from the resolved definition rather than the typed string, through
        // DynastyJobs instead of the data manager directly.
        DynastyJobs.setJob(target.method_5667(), job.id());
        // The caller gets a confirmation with true as the second argument and the target gets a
        // separate message of its own.
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Métier de " + target.method_5477().getString()
                + " défini : " + job.displayName()).method_27692(class_124.field_1060), true);
        target.method_7353(class_2561.method_43470("✦ Votre métier : ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470(job.displayName()).method_27692(class_124.field_1075)), false);
        return 1;
    }

    // ── /salary logfor ───────────────────────────────────────────────────

    private int cmdLogFor(CommandContext<class_2168> ctx, class_3222 player,
                          String triggerStr, int amount) {
        class_2168 src = ctx.getSource();
        // Droit global : peut tout valider. Sinon : uniquement les joueurs
        // de sa guilde, et jamais soi-même.
        if (!SalaryPerms.logforGlobal(src)) {
            // The self check applies only when the caller has a player; with none, only the guild
            // check below can refuse.
            class_3222 self = src.method_44023();
            if (self != null && self.method_5667().equals(player.method_5667())) {
                src.method_9213(class_2561.method_43470("Un Maître de Guilde ne peut pas valider ses propres tâches."));
                return 0;
            }
            // The target's stored job id may be null or blank, which the refusal message prints as
            // "aucun".
            String jobId = dataManager.get(player.method_5667()).getJobId();
            if (!SalaryPerms.guildePour(src, jobId)) {
                src.method_9213(class_2561.method_43470(player.method_5477().getString()
                    + " n'est pas dans ta guilde (métier : "
                    + (jobId == null || jobId.isBlank() ? "aucun" : jobId) + ")."));
                return 0;
            }
        }
        // Passing both checks records the event exactly like /salary log, with the target as the
        // player.
        return cmdLog(ctx, player, triggerStr, amount);
    }

    // ── /salary log ──────────────────────────────────────────────────────

    private int cmdLog(CommandContext<class_2168> ctx,
                       class_3222 player, String triggerStr, int amount) {
        // An unknown trigger name returns 0 before anything is recorded.
        SalaryTrigger trigger = SalaryTrigger.fromString(triggerStr);
        if (trigger == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Déclencheur inconnu : " + triggerStr));
            return 0;
        }
        // Avertir si le métier ne paie pas ce déclencheur — l'effet serait nul.
        JobDefinition job = dataManager.get(player.method_5667()).getJob();
        // Computed before recording: a player with no job, or whose job has no rule for this
        // trigger, gives false.
        boolean used = job != null
            && job.rules().stream().anyMatch(r -> r.trigger() == trigger);
        // The event is recorded even when unused; the flag only adds a warning afterwards.
        salaryManager.recordEvent(player, trigger, amount);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Événement enregistré pour "
                + player.method_5477().getString() + " : " + trigger.name() + " x" + amount)
                .method_27692(class_124.field_1060), false);
        if (!used)
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("  ⚠ Le métier de ce joueur ne paie pas ce déclencheur : aucun effet.")
                    .method_27692(class_124.field_1054), false);
        // Returns 1 in both cases, since the event was recorded either way.
        return 1;
    }

    // ── /salary recharger ────────────────────────────────────────────────

    private int cmdReload(CommandContext<class_2168> ctx) {
        // Each loader returns its list of problems; the first is copied into a new ArrayList so
        // the other lists can be appended without changing the one SalaryConfig.load returned.
        List<String> problems = new ArrayList<>(SalaryConfig.load());
        problems.addAll(CurrencyConfig.load());
        problems.addAll(LoanConfig.load());
        problems.addAll(CosmeticConfig.load());
        problems.addAll(RaceConfig.load());
        // Versement des fonds ; chaque message est relayé plus bas.
        List<String> fonds = Loans.verserFonds();
        CosmeticLibrary.rescan();
        // Fusions de métiers : les joueurs connectés passent à leur nouveau métier.
        int migrated = dataManager.migrateCached();
        // Read after loading so the reported count reflects the new file.
        int count = SalaryConfig.allJobs().size();
        // With no problems a single success line is sent; otherwise a header with the count is
        // followed by one line per problem.
        if (problems.isEmpty()) {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("metiers.json, monnaie.json, prets.json, cosmetiques.json et races.json rechargés : "
                    + count + " métiers.").method_27692(class_124.field_1060), true);
        } else {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("metiers.json rechargé avec " + problems.size()
                    + " problème(s) — " + count + " métiers actifs :").method_27692(class_124.field_1054), true);
            for (String p : problems)
                ctx.getSource().method_9226(
                    () -> class_2561.method_43470("  • " + p).method_27692(class_124.field_1061), false);
        }
        // The merge line appears only when at least one cached player changed job.
        if (migrated > 0)
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("  Fusions : " + migrated
                    + " joueur(s) connecté(s) passé(s) à leur nouveau métier.").method_27692(class_124.field_1075), true);
        // Each fund message becomes its own line, whatever the outcome of the config checks above.
        for (String f : fonds)
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("  ☾ " + f).method_27692(class_124.field_1065), true);
        return 1;
    }

    // ── /salary metiers-defaut ───────────────────────────────────────────

    private int cmdDefaults(CommandContext<class_2168> ctx) {
        // Reached from both the nested confirmer node and the top-level confirm node; the log line
        // records who ran it before anything is written.
        NorraLorSalaryMod.LOGGER.info("[DCSalary] {} installe les métiers par défaut de la 4.0.0",
            ctx.getSource().method_9214());
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Installation des 9 métiers de la refonte…")
                .method_27692(class_124.field_1080), false);
        try {
            // A null backup means no earlier file was saved, so no backup line is sent.
            Path backup = SalaryConfig.writeDefaults();
            if (backup != null)
                ctx.getSource().method_9226(
                    () -> class_2561.method_43470("Ancien fichier sauvegardé : " + backup.getFileName())
                        .method_27692(class_124.field_1080), true);
        } catch (Exception e) {
            // A failed write ends here with 0 and no reload, so the jobs in memory stay as they
            // were.
            ctx.getSource().method_9213(
                class_2561.method_43470("Écriture de metiers.json impossible : " + e.getMessage()));
            return 0;
        }
        // After a successful write the reload applies the new file at once, and its result becomes
        // this command's result.
        return cmdReload(ctx);
    }

    // ── /salary reset ──────────────────────────────────────────────────────

    private int cmdReset(CommandContext<class_2168> ctx, class_3222 target) {
        // Only the target's record in the data manager is reset; the confirmation uses true as the
        // second argument.
        dataManager.reset(target.method_5667());
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Données salaire de " + target.method_5477().getString()
                + " réinitialisées.").method_27692(class_124.field_1054), true);
        return 1;
    }

    // ── send() ──────────────────────────────────────────────────────────────
    private static void send(CommandContext<class_2168> ctx, class_2561 text) {
        // Wraps the finished text in a supplier and passes false, the form every multi-line report
        // here uses.
        ctx.getSource().method_9226(() -> text, false);
    }
}
