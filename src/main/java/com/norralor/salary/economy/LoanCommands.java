/*
 * Registers and runs the interest-free city loan commands: the player branch built by pret() and
 * the fund branch built by caisse(). A loan is taken in two steps. /banque caisse emprunter checks
 * the request with Loans.verifier and stores it in the demandes map. /banque pret confirmer then
 * takes it back out and calls Loans.accorder, so no money moves before confirmation. The other
 * player subcommands read or change the loan that Loans holds for the player and then show what
 * remains; the admin subcommands list funds, move money in or out of a fund account, and show or
 * cancel a named player's loan. All output is chat text built with the ligne, bouton and error
 * helpers at the bottom.
 */
package com.norralor.salary.economy;

import com.norralor.salary.event.InGameTimeTracker;
import com.norralor.salary.job.SalaryConfig;
import com.norralor.salary.perm.PermsBridge;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/** Prêts sans intérêt par ville : /banque pret, /banque caisse. */
public final class LoanCommands {

    private LoanCommands() {}

    /**
     * Lifetime of a pending request in milliseconds. The "(60 s)" label in cmdEmprunter and the
     * expiry message in cmdConfirmer are separate literals and must be changed along with it.
     */
    private static final long CONFIRM_MS = 60_000L;

    /** Une demande de prêt en attente de confirmation (60 s). */
    private record Demande(String caisse, long montant, long capital, long mensualite, long expire) {}

    /**
     * At most one pending request per player UUID: a new emprunter replaces the previous one.
     * Entries leave only through confirmer or annuler, so an expired request stays in the map
     * until one of those runs.
     */
    private static final Map<UUID, Demande> demandes = new HashMap<>();

    /**
     * Offers every configured fund id that starts with the typed text, after that text has been
     * lowercased.
     */
    private static final SuggestionProvider<class_2168> CAISSES = (ctx, builder) -> {
        String typed = builder.getRemaining().toLowerCase();
        for (String id : LoanConfig.caisses.keySet()) {
            if (id.startsWith(typed)) builder.suggest(id);
        }
        return builder.buildFuture();
    };

    /** Mensualités proposées : le minimum et le maximum de la config. */
    private static final SuggestionProvider<class_2168> MENSUALITES = (ctx, builder) -> {
        // The minimum is always offered. The maximum is added only when it differs, so the same
        // number is never suggested twice.
        builder.suggest(String.valueOf(LoanConfig.mensualiteMinimum));
        if (LoanConfig.mensualiteMaximum != LoanConfig.mensualiteMinimum) {
            builder.suggest(String.valueOf(LoanConfig.mensualiteMaximum));
        }
        return builder.buildFuture();
    };

    /** Emprunteurs en complétion : seuls les joueurs qui ont un prêt. */
    private static final SuggestionProvider<class_2168> EMPRUNTEURS = (ctx, builder) -> {
        // Goes through the loans returned by Loans.prets(null) and suggests each borrower name
        // whose lowercase form starts with the lowercased input, so the match ignores case.
        String typed = builder.getRemaining().toLowerCase();
        for (Loan l : Loans.prets(null)) {
            if (l.nom.toLowerCase().startsWith(typed)) builder.suggest(l.nom);
        }
        return builder.buildFuture();
    };

    private static boolean isAdmin(class_2168 src) {
        // The only admin test in this class. Every admin-only subcommand, the fund-list view in
        // cmdCaisseRacine and the exception to the own-city rule in caisseDe all depend on it.
        return PermsBridge.check(src, "dynasty.banque.caisse.admin", 4);
    }

    // --- Joueur : /banque pret ------------------------------------------------------------

    /**
     * La branche joueur. Un joueur avec {@code dynasty.banque.pret} voit toujours son prêt
     * (l'afficher n'engage à rien), même si les accords sont fermés.
     */
    static LiteralArgumentBuilder<class_2168> pret() {
        // There is no emprunter under this branch; the offer buttons send /banque caisse
        // emprunter. "tout" passes Long.MAX_VALUE, which cmdRembourser clamps only for its
        // message. longArg(1) rejects zero and negative amounts before any handler runs.
        return class_2170.method_9247("pret")
                .requires(BankPerms.joueur("dynasty.banque.pret"))
                .executes(LoanCommands::cmdMonPret)
                // Les offres de la caisse du joueur, ou de celle donnée en argument.
                .then(class_2170.method_9247("offres")
                        .executes(ctx -> cmdOffres(ctx, null))
                        .then(class_2170.method_9244("caisse", StringArgumentType.word())
                                .suggests(CAISSES)
                                .executes(ctx -> cmdOffres(ctx, StringArgumentType.getString(ctx, "caisse")))))
                .then(class_2170.method_9247("confirmer").executes(LoanCommands::cmdConfirmer))
                .then(class_2170.method_9247("annuler").executes(LoanCommands::cmdAnnulerDemande))
                .then(class_2170.method_9247("payer").executes(LoanCommands::cmdPayerRetard))
                .then(class_2170.method_9247("rembourser")
                        .then(class_2170.method_9247("tout")
                                .executes(ctx -> cmdRembourser(ctx, Long.MAX_VALUE)))
                        .then(class_2170.method_9244("somme", LongArgumentType.longArg(1))
                                .executes(ctx -> cmdRembourser(ctx, LongArgumentType.getLong(ctx, "somme")))))
                .then(class_2170.method_9247("mensualite")
                        .then(class_2170.method_9244("mensualite", LongArgumentType.longArg(1))
                                .suggests(MENSUALITES)
                                .executes(LoanCommands::cmdMensualite)));
    }

    /**
     * La caisse visée : celle de la ville du joueur (ou la caisse par défaut), ou celle
     * de l'argument si autorisé.
     */
    private static LoanConfig.Caisse caisseDe(class_2168 src, class_3222 player,
                                              String demandee, StringBuilder err) {
        // The player's own fund comes from the "ville" meta value through caisseDeVille, falling
        // back on the default fund. The result is null exactly when something has been appended to
        // err, and callers rely on that to print err.
        String ville = PermsBridge.meta(player, "ville");
        LoanConfig.Caisse sienne = LoanConfig.caisseDeVille(ville);
        if (sienne == null) sienne = LoanConfig.caisse(LoanConfig.caisseParDefaut);
        // With no fund argument, the player's own fund is used as is. It is null only when neither
        // the city nor the default fund resolves.
        if (demandee == null) {
            if (sienne == null) err.append("Aucune caisse n'est configurée.");
            return sienne;
        }
        // An unknown id is answered with the list of every configured id, so the player can retype
        // it.
        LoanConfig.Caisse c = LoanConfig.caisse(demandee);
        if (c == null) {
            err.append("Caisse inconnue : ").append(demandee).append(". Caisses : ")
                    .append(String.join(", ", LoanConfig.caisses.keySet()));
            return null;
        }
        // The own-city rule only applies when the player has a fund of their own. With sienne
        // null, any existing fund is accepted, and admins bypass the rule.
        if (LoanConfig.seulementSaVille && sienne != null
                && !c.id().equals(sienne.id()) && !isAdmin(src)) {
            err.append("Tu ne peux emprunter qu'à la caisse de ta ville : ").append(sienne.nom()).append(".");
            return null;
        }
        return c;
    }

    private static int cmdEmprunter(CommandContext<class_2168> ctx, String caisseDemandee)
            throws CommandSyntaxException {
        // Only reachable from the caisse emprunter path, which is where the somme, capital and
        // mensualite arguments are declared. Reading them from another node would throw.
        class_3222 player = ctx.getSource().method_9207();
        long somme = LongArgumentType.getLong(ctx, "somme");
        long capital = LongArgumentType.getLong(ctx, "capital");
        long mens = LongArgumentType.getLong(ctx, "mensualite");

        StringBuilder err = new StringBuilder();
        LoanConfig.Caisse c = caisseDe(ctx.getSource(), player, caisseDemandee, err);
        if (c == null) return error(player, err.toString());
        // Bank.touch runs once the fund is resolved and before Loans.verifier, so it happens even
        // when the request is then refused.
        Bank.touch(player.method_5667(), player.method_5477().getString());

        // A non-null return is the refusal text shown to the player, and no request is stored. A
        // null return lets the request go into demandes with expire = now + CONFIRM_MS.
        String refus = Loans.verifier(player.method_5667(), c, somme, capital, mens);
        if (refus != null) return error(player, refus);

        // La demande part en attente de confirmation.
        demandes.put(player.method_5667(), new Demande(c.id(), somme, capital, mens,
                System.currentTimeMillis() + CONFIRM_MS));

        // Number of monthly payments for the requested sum, as computed by Loan.nombreMensualites.
        // The plural "s" is added only when n > 1.
        long n = Loan.nombreMensualites(somme, mens);
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Demande de prêt — " + c.nom())
                        .method_27692(class_124.field_1065)), false);
        player.method_7353(ligne("Somme prêtée : ", BankCommands.money(somme)), false);
        player.method_7353(ligne("Capital versé à la caisse : ", BankCommands.money(capital))
                .method_10852(class_2561.method_43470(" (non rendu)").method_27692(class_124.field_1063)), false);
        player.method_7353(ligne("Remboursement : ", BankCommands.money(mens))
                .method_10852(class_2561.method_43470(" par mois in-game, soit " + n + " mensualité"
                        + (n > 1 ? "s" : "") + " (1re à la fin du mois prochain)")
                        .method_27692(class_124.field_1080)), false);
        // The penalty percentage is read from LoanConfig when the message is built, so it reflects
        // the current config rather than a stored value.
        player.method_7353(class_2561.method_43470("  Sans intérêt. Mensualité impayée = retard, pénalité de "
                + LoanConfig.penaliteRetardPourcent + " % du retard.").method_27692(class_124.field_1063), false);
        // Clicking these buttons runs the same commands as typing them. Confirmer must arrive
        // within CONFIRM_MS, or the request is refused as expired.
        player.method_7353(class_2561.method_43470("  ")
                .method_10852(bouton("[Confirmer]", class_124.field_1060, "/banque pret confirmer", "Accepter ce prêt"))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(bouton("[Annuler]", class_124.field_1061, "/banque pret annuler", "Abandonner la demande"))
                .method_10852(class_2561.method_43470("  (60 s)").method_27692(class_124.field_1063)), false);
        // Handlers return 1 on success; error() returns 0 for every refusal.
        return 1;
    }

    private static int cmdConfirmer(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // The entry is removed before any check. An expired or refused request is therefore
        // consumed, and the player has to run emprunter again.
        Demande d = demandes.remove(player.method_5667());
        if (d == null || d.expire() < System.currentTimeMillis()) {
            return error(player, "Aucune demande de prêt en attente (elle expire après 60 secondes).");
        }
        // The fund is looked up again by its stored id because the config may have changed during
        // the wait. A fund removed in the meantime ends the attempt.
        LoanConfig.Caisse c = LoanConfig.caisse(d.caisse());
        if (c == null) return error(player, "Cette caisse n'existe plus.");
        // accorder receives the values stored at request time, not values recomputed now. Its
        // non-null return is the refusal text.
        String refus = Loans.accorder(ctx.getSource().method_9211(), player.method_5667(),
                player.method_5477().getString(), c, d.montant(), d.capital(), d.mensualite());
        if (refus != null) return error(player, refus);
        // The balance is read only after accorder has returned null, so the figure is taken after
        // the grant.
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Prêt accordé par la " + c.nom() + " : ")
                        .method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(d.montant()))
                .method_10852(class_2561.method_43470(" versés sur ton compte. Solde : ")
                        .method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(Bank.balance(player.method_5667()))), false);
        player.method_7353(class_2561.method_43470("  Suis ton prêt avec /banque pret")
                .method_27692(class_124.field_1080), false);
        return 1;
    }

    private static int cmdAnnulerDemande(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // remove returns null only when no entry exists. An expired request is still found here,
        // so annuler succeeds on it.
        if (demandes.remove(player.method_5667()) == null) {
            return error(player, "Aucune demande en attente.");
        }
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Demande de prêt abandonnée.")
                        .method_27692(class_124.field_1080)), false);
        return 1;
    }

    private static int cmdMonPret(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Unlike cmdOffres, this does not check LoanConfig.actif. When the player has no loan, the
        // reply offers a button to the offers list instead.
        Loan l = Loans.pret(player.method_5667());
        if (l == null) {
            player.method_7353(BankCommands.prefix()
                    .method_10852(class_2561.method_43470("Tu n'as aucun prêt en cours. ")
                            .method_27692(class_124.field_1080))
                    .method_10852(bouton("[Voir les offres]", class_124.field_1075, "/banque pret offres",
                            "Prêts sans intérêt de ta ville")), false);
            return 1;
        }
        afficherPret(ctx.getSource(), l, true);
        return 1;
    }

    /** Les offres de la caisse, chaque mensualité cliquable. */
    private static int cmdOffres(CommandContext<class_2168> ctx, String caisseDemandee)
            throws CommandSyntaxException {
        // The fund is resolved before the actif test. An unknown or forbidden fund therefore
        // reports that error even when loans are closed.
        class_3222 player = ctx.getSource().method_9207();
        StringBuilder err = new StringBuilder();
        LoanConfig.Caisse c = caisseDe(ctx.getSource(), player, caisseDemandee, err);
        if (c == null) return error(player, err.toString());

        if (!LoanConfig.actif) {
            return error(player, "Les prêts sont fermés pour le moment.");
        }
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Prêts sans intérêt — " + c.nom())
                        .method_27692(class_124.field_1065)), false);
        // An existing loan only adds a warning; the offers are still listed and verifier decides
        // later.
        if (Loans.pret(player.method_5667()) != null) {
            player.method_7353(class_2561.method_43470("  Tu as déjà un prêt en cours : /banque pret")
                    .method_27692(class_124.field_1054), false);
        }
        // One line per configured offer, in the order of LoanConfig.offres, each ending with
        // clickable monthly-payment buttons.
        for (LoanConfig.Offre o : LoanConfig.offres) {
            class_5250 line = class_2561.method_43470("  " + o.nom() + " : ")
                    .method_27692(class_124.field_1080)
                    .method_10852(BankCommands.money(o.montant()))
                    .method_10852(class_2561.method_43470(", capital ").method_27692(class_124.field_1080))
                    .method_10852(BankCommands.money(o.capital()))
                    .method_10852(class_2561.method_43470("  "));
            line.method_10852(boutonOffre(o, LoanConfig.mensualiteMinimum, c));
            // Le bouton de la mensualité maximale n'apparaît que s'il diffère du minimum.
            if (LoanConfig.mensualiteMaximum != LoanConfig.mensualiteMinimum) {
                line.method_10852(class_2561.method_43470(" "))
                        .method_10852(boutonOffre(o, LoanConfig.mensualiteMaximum, c));
            }
            player.method_7353(line, false);
        }
        // The custom-loan hint prints the configured range, for example "<100-500>" when the
        // minimum is 100 and the maximum 500.
        player.method_7353(class_2561.method_43470("  Sur mesure : /banque caisse emprunter <somme>"
                + " capital <capital> remboursement <" + LoanConfig.mensualiteMinimum + "-"
                + LoanConfig.mensualiteMaximum + ">").method_27692(class_124.field_1063), false);
        player.method_7353(class_2561.method_43470("  Capital minimum : "
                + LoanConfig.capitalMinimumPourcent + " % de la somme, versé à la caisse.")
                .method_27692(class_124.field_1063), false);
        return 1;
    }

    /** Un bouton par mensualité : le clic lance la demande de prêt. */
    private static class_5250 boutonOffre(LoanConfig.Offre o, long mens, LoanConfig.Caisse c) {
        // The command matches the emprunter path exactly, with the fund id last. With amount
        // 10000, capital 1000, payment 500 and fund id x, it reads "/banque caisse emprunter 10000
        // capital 1000 remboursement 500 x". caisseDe still checks that fund when the button is
        // clicked.
        String cmd = "/banque caisse emprunter " + o.montant() + " capital " + o.capital()
                + " remboursement " + mens + " " + c.id();
        // The hover text shows the payment count for this amount and payment, always with the
        // plural word.
        long n = Loan.nombreMensualites(o.montant(), mens);
        return bouton("[" + mens + "/mois]", class_124.field_1060, cmd,
                n + " mensualités de " + CurrencyConfig.format(mens));
    }

    private static int cmdPayerRetard(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        Loan l = Loans.pret(player.method_5667());
        // The amount is read before reglerRetard runs, from the loan as it stood then, including
        // the penalty from aRegler. Without a loan it is 0 and is only shown if reglerRetard
        // returns null.
        long du = l != null ? l.aRegler(LoanConfig.penaliteRetardPourcent) : 0;
        String err = Loans.reglerRetard(player.method_5667());
        if (err != null) return error(player, err);
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Retard réglé : ").method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(du))
                .method_10852(class_2561.method_43470(" (pénalité comprise).").method_27692(class_124.field_1060)),
                false);
        // Either shows the remaining balance or, when Loans.pret now returns null, the
        // fully-repaid message.
        afficherReste(player);
        return 1;
    }

    private static int cmdRembourser(CommandContext<class_2168> ctx, long somme)
            throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        Loan l = Loans.pret(player.method_5667());
        // The shown amount is the request clamped to the remaining debt, taken before the call.
        // For "tout" with 2500 left, min(Long.MAX_VALUE, 2500) shows 2500; asking 4000 with 2500
        // left also shows 2500.
        long s = l != null ? Math.min(somme, l.restant) : 0;
        // The unclamped request, not s, is what Loans.rembourser receives.
        String err = Loans.rembourser(player.method_5667(), somme);
        if (err != null) return error(player, err);
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Remboursement anticipé : ").method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(s)), false);
        afficherReste(player);
        return 1;
    }

    private static int cmdMensualite(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        long m = LongArgumentType.getLong(ctx, "mensualite");
        // Loans.changerMensualite decides whether the new amount is accepted. The amount is echoed
        // only when it returns null.
        String err = Loans.changerMensualite(player.method_5667(), m);
        if (err != null) return error(player, err);
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470("Nouvelle mensualité : ").method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(m))
                .method_10852(class_2561.method_43470(" par mois.").method_27692(class_124.field_1060)), false);
        return 1;
    }

    private static void afficherReste(class_3222 player) {
        // A missing loan after a payment is read as the debt being fully repaid.
        Loan l = Loans.pret(player.method_5667());
        if (l == null) {
            player.method_7353(BankCommands.prefix()
                    .method_10852(class_2561.method_43470("Ton prêt est entièrement remboursé !")
                            .method_27692(class_124.field_1065)), false);
        } else {
            player.method_7353(class_2561.method_43470("  Reste à rembourser : ")
                    .method_27692(class_124.field_1080).method_10852(BankCommands.money(l.restant)), false);
        }
    }

    /**
     * La vue d'un prêt. « pourLeJoueur » adapte le titre et ajoute le bouton Payer
     * et l'aide des commandes.
     */
    private static void afficherPret(class_2168 src, Loan l, boolean pourLeJoueur) {
        // pct is read once, so the arrears line and the next-debit line use the same percentage.
        // Each line is handed over as a supplier lambda, which is why r and line variables are
        // kept effectively final.
        LoanConfig.Caisse c = Loans.caisseDuPret(l);
        int pct = LoanConfig.penaliteRetardPourcent;
        src.method_9226(() -> BankCommands.prefix()
                .method_10852(class_2561.method_43470((pourLeJoueur ? "Ton prêt" : "Prêt de " + l.nom) + " — "
                        + c.nom()).method_27692(class_124.field_1065)), false);
        src.method_9226(() -> ligne("Emprunté : ", BankCommands.money(l.montant))
                .method_10852(class_2561.method_43470(" le " + DATE.format(Instant.ofEpochMilli(l.date))
                        + " (capital versé ").method_27692(class_124.field_1080))
                .method_10852(BankCommands.money(l.capital))
                .method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080)), false);
        // Estimated remaining payments from the current balance and payment, hence the "≈" in the
        // text.
        long n = Loan.nombreMensualites(l.restant, l.mensualite);
        src.method_9226(() -> ligne("Reste à rembourser : ", BankCommands.money(l.restant))
                .method_10852(class_2561.method_43470(" · mensualité ").method_27692(class_124.field_1080))
                .method_10852(BankCommands.money(l.mensualite))
                .method_10852(class_2561.method_43470(" · encore ≈ " + n + " mois").method_27692(class_124.field_1080)),
                false);
        // The arrears line appears only when enRetard > 0. It shows the raw arrears, the months
        // late, and aRegler(pct), the amount including the penalty.
        if (l.enRetard > 0) {
            class_5250 r = ligne("Retard : ", BankCommands.money(l.enRetard))
                    .method_10852(class_2561.method_43470(" (" + l.moisEnRetard + " mois) → à régler ")
                            .method_27692(class_124.field_1061))
                    .method_10852(BankCommands.money(l.aRegler(pct)));
            // The Payer button runs /banque pret payer as the clicker. It is therefore only added
            // in the borrower's own view, where that clicker is the borrower.
            if (pourLeJoueur) {
                r.method_10852(class_2561.method_43470("  "))
                        .method_10852(bouton("[Payer]", class_124.field_1060, "/banque pret payer",
                                "Régler le retard maintenant"));
            }
            src.method_9226(() -> r, false);
        }
        // The amount comes from prochainPrelevement with the same pct. The timing text comes from
        // quand and is empty if the overworld cannot be found.
        src.method_9226(() -> ligne("Prochain prélèvement : ", BankCommands.money(l.prochainPrelevement(pct)))
                .method_10852(class_2561.method_43470(" " + quand(src.method_9211(), l))
                        .method_27692(class_124.field_1080)), false);
        // The command help is only shown in the borrower's own view, not in an admin's dossier.
        if (pourLeJoueur) {
            src.method_9226(() -> class_2561.method_43470("  /banque pret rembourser <somme|tout> · "
                    + "/banque pret mensualite <" + LoanConfig.mensualiteMinimum + "-"
                    + LoanConfig.mensualiteMaximum + ">")
                    .method_27692(class_124.field_1063), false);
        }
    }

    /** "(dans 4 jours in-game, à 2h)" — jamais de vraie date, toujours lié au jour du jeu. */
    private static String quand(MinecraftServer server, Loan l) {
        // Everything here is counted in game days from the overworld time, never in real time.
        // Without an overworld the method returns an empty string.
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return "";
        // Clamped to at least 1 so the divisions below never divide by zero when the config gives
        // 0 or less.
        int monthDays = Math.max(1, SalaryConfig.monthDays());
        // Whole game days elapsed. With monthDays 30 and day 41, mois is 1 and the month's last
        // day is 59, so a loan charged this month waits 18 days.
        long day = overworld.method_8532() / InGameTimeTracker.DAY_TICKS;
        long mois = day / monthDays;
        long finMois = (mois + 1) * monthDays - 1;        // dernier jour du mois courant
        // A loan whose start month is the current month or later, or already debited this month, is
        // not charged this month, so the target moves one full month on. In the example below, moisDebut 1 pushes the last
        // day to 89 and the wait to 48 days.
        if (l.moisDebut >= mois || l.dernierMoisPreleve >= mois) finMois += monthDays;
        long jours = finMois - day;
        // Zero days left means today is the month's last day. The debit is then announced for this
        // evening at payEndHour.
        if (jours <= 0) return "(ce soir, à " + SalaryConfig.payEndHour() + "h in-game)";
        return "(dans " + jours + " jour" + (jours > 1 ? "s" : "")
                + " in-game, à " + SalaryConfig.payEndHour() + "h)";
    }

    // --- Caisse : /banque caisse ----------------------------------------------------------

    static LiteralArgumentBuilder<class_2168> caisse() {
        // The root is open to holders of the loan permission or to admins. emprunter also requires
        // the loan permission, so an admin without it sees the root but not emprunter. The path is
        // somme, capital, remboursement and an optional fund id. capital accepts 0 while somme and
        // mensualite must be at least 1.
        return class_2170.method_9247("caisse")
                .requires(src -> BankPerms.joueur("dynasty.banque.pret").test(src) || isAdmin(src))
                .executes(LoanCommands::cmdCaisseRacine)
                // Un joueur avec la permission de prêt peut emprunter ici.
                .then(class_2170.method_9247("emprunter")
                        .requires(BankPerms.joueur("dynasty.banque.pret"))
                        .then(class_2170.method_9244("somme", LongArgumentType.longArg(1))
                                .then(class_2170.method_9247("capital")
                                        .then(class_2170.method_9244("capital", LongArgumentType.longArg(0))
                                                .then(class_2170.method_9247("remboursement")
                                                        .then(class_2170.method_9244("mensualite", LongArgumentType.longArg(1))
                                                                .suggests(MENSUALITES)
                                                                .executes(ctx -> cmdEmprunter(ctx, null))
                                                                .then(class_2170.method_9244("caisse", StringArgumentType.word())
                                                                        .suggests(CAISSES)
                                                                        .executes(ctx -> cmdEmprunter(ctx, StringArgumentType.getString(ctx, "caisse"))))))))))
                .then(class_2170.method_9247("voir")
                        .requires(LoanCommands::isAdmin)
                        .then(class_2170.method_9244("caisse", StringArgumentType.word())
                                .suggests(CAISSES)
                                .executes(LoanCommands::cmdCaisseVoir)))
                .then(class_2170.method_9247("alimenter")
                        .requires(LoanCommands::isAdmin)
                        .then(class_2170.method_9244("caisse", StringArgumentType.word())
                                .suggests(CAISSES)
                                .then(class_2170.method_9244("montant", LongArgumentType.longArg(1))
                                        .executes(ctx -> cmdCaisseArgent(ctx, true)))))
                .then(class_2170.method_9247("prelever")
                        .requires(LoanCommands::isAdmin)
                        .then(class_2170.method_9244("caisse", StringArgumentType.word())
                                .suggests(CAISSES)
                                .then(class_2170.method_9244("montant", LongArgumentType.longArg(1))
                                        .executes(ctx -> cmdCaisseArgent(ctx, false)))))
                .then(class_2170.method_9247("dossier")
                        .requires(LoanCommands::isAdmin)
                        .then(class_2170.method_9244("joueur", StringArgumentType.word())
                                .suggests(EMPRUNTEURS)
                                .executes(LoanCommands::cmdDossier)))
                .then(class_2170.method_9247("annuler")
                        .requires(LoanCommands::isAdmin)
                        .then(class_2170.method_9244("joueur", StringArgumentType.word())
                                .suggests(EMPRUNTEURS)
                                .executes(LoanCommands::cmdAnnulerPret)));
    }

    /**
     * Pour un admin, /banque caisse seul liste les caisses des villes.
     * Pour un joueur, ce sont les offres.
     */
    private static int cmdCaisseRacine(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        var src = ctx.getSource();
        // A non-admin gets the same list as /banque pret offres with no fund argument.
        if (!isAdmin(src)) return cmdOffres(ctx, null);
        src.method_9226(() -> BankCommands.prefix()
                .method_10852(class_2561.method_43470("Caisses de ville").method_27692(class_124.field_1065)), false);
        for (LoanConfig.Caisse c : LoanConfig.caisses.values()) {
            // compteExiste flags a fund whose account is new, adding the "[compte nouveau]" tag.
            // The balance and loan totals are still shown for it.
            boolean existe = Loans.compteExiste(c);
            long solde = Loans.soldeCaisse(c);
            // Number of loans attached to this fund id, used for the count and the plural.
            int nb = Loans.prets(c.id()).size();
            // Cliquer sur le nom ouvre le détail de la caisse.
            class_5250 line = class_2561.method_43470(" • ").method_27692(class_124.field_1063)
                    .method_10852(bouton(c.nom(), class_124.field_1076,
                            "/banque caisse voir " + c.id(), c.compte()))
                    .method_10852(class_2561.method_43470(" : ").method_27692(class_124.field_1080))
                    .method_10852(BankCommands.money(solde))
                    .method_10852(class_2561.method_43470(" · prêté ").method_27692(class_124.field_1080))
                    .method_10852(BankCommands.money(Loans.totalPrete(c.id())))
                    .method_10852(class_2561.method_43470(" (" + nb + " prêt" + (nb > 1 ? "s" : "") + ")")
                            .method_27692(class_124.field_1080));
            if (!existe) line.method_10852(class_2561.method_43470(" [compte nouveau]").method_27692(class_124.field_1054));
            // line is final inside the loop so each supplier lambda captures that iteration's
            // line.
            src.method_9226(() -> line, false);
        }
        src.method_9226(() -> class_2561.method_43470("  voir | alimenter | prelever <caisse>"
                + " · dossier | annuler <joueur>").method_27692(class_124.field_1063), false);
        return 1;
    }

    private static LoanConfig.Caisse caisseArg(CommandContext<class_2168> ctx) {
        // An unknown id is reported to the source along with the list of ids, and null is
        // returned. The callers then return 0.
        String id = StringArgumentType.getString(ctx, "caisse");
        LoanConfig.Caisse c = LoanConfig.caisse(id);
        if (c == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Caisse inconnue : " + id
                    + ". Caisses : " + String.join(", ", LoanConfig.caisses.keySet())));
        }
        return c;
    }

    private static int cmdCaisseVoir(CommandContext<class_2168> ctx) {
        LoanConfig.Caisse c = caisseArg(ctx);
        if (c == null) return 0;
        var src = ctx.getSource();
        // compte is the fund's account as Bank sees it. It is used for the balance and printed at
        // the end next to the configured c.compte() value.
        var compte = Loans.compte(c);
        var prets = Loans.prets(c.id());
        src.method_9226(() -> BankCommands.prefix()
                .method_10852(class_2561.method_43470(c.nom() + " — " + c.ville()).method_27692(class_124.field_1065)),
                false);
        src.method_9226(() -> ligne("Solde : ", BankCommands.money(Bank.balance(compte))), false);
        // Shows the configured funds next to what Loans.fondsVerses reports as already paid in, so
        // the two can be compared.
        src.method_9226(() -> ligne("Fonds de la config : ", BankCommands.money(c.fonds()))
                .method_10852(class_2561.method_43470(" (déjà versés : "
                        + CurrencyConfig.format(Loans.fondsVerses(c.id())) + ")")
                        .method_27692(class_124.field_1080)), false);
        src.method_9226(() -> ligne("Prêté (reste dû) : ", BankCommands.money(Loans.totalPrete(c.id())))
                .method_10852(class_2561.method_43470(" · " + prets.size() + " prêt(s)")
                        .method_27692(class_124.field_1080)), false);
        // Un clic sur le nom ouvre le dossier du prêt.
        for (Loan l : prets) {
            class_5250 line = class_2561.method_43470("   ")
                    .method_10852(bouton(l.nom, class_124.field_1068,
                            "/banque caisse dossier " + l.nom, "Voir le dossier"))
                    .method_10852(class_2561.method_43470(" : reste ").method_27692(class_124.field_1080))
                    .method_10852(BankCommands.money(l.restant))
                    .method_10852(class_2561.method_43470(", " + CurrencyConfig.format(l.mensualite)
                            + "/mois").method_27692(class_124.field_1080));
            // A loan in arrears gets its month count appended, so late borrowers stand out in the
            // list.
            if (l.enRetard > 0) {
                line.method_10852(class_2561.method_43470(" — retard " + l.moisEnRetard + " mois")
                        .method_27692(class_124.field_1061));
            }
            src.method_9226(() -> line, false);
        }
        src.method_9226(() -> class_2561.method_43470("  Compte : " + c.compte() + " (" + compte + ")")
                .method_27692(class_124.field_1063), false);
        return 1;
    }

    /** Alimente ou prélève le compte de la caisse. */
    private static int cmdCaisseArgent(CommandContext<class_2168> ctx, boolean ajouter) {
        LoanConfig.Caisse c = caisseArg(ctx);
        if (c == null) return 0;
        long m = LongArgumentType.getLong(ctx, "montant");
        var compte = Loans.compte(c);
        // The label handed to Bank starts with "admin ", then the value method_9214 gives for the
        // source, then the fund name and direction.
        String who = "admin " + ctx.getSource().method_9214();
        if (ajouter) {
            // A deposit is made without a balance check. A withdrawal that Bank.withdraw refuses
            // reports the fund's current balance, returns 0 and prints no success line.
            Bank.deposit(compte, m, who + " (alimente " + c.nom() + ")");
        } else if (!Bank.withdraw(compte, m, who + " (prélève " + c.nom() + ")")) {
            ctx.getSource().method_9213(class_2561.method_43470(c.nom() + " n'a que "
                    + CurrencyConfig.format(Bank.balance(compte)) + "."));
            return 0;
        }
        // Unlike the player replies, this line and the cancellation notice pass true as the second
        // argument.
        ctx.getSource().method_9226(() -> BankCommands.prefix()
                .method_10852(class_2561.method_43470(c.nom() + " : ").method_27692(class_124.field_1060))
                .method_10852(BankCommands.money(Bank.balance(compte))), true);
        return 1;
    }

    /**
     * Résout le prêt du joueur nommé sur l'argument, qu'il soit en ligne ou non.
     * À défaut, le nom mémorisé dans les prêts sert de repli.
     */
    private static Loan pretArg(CommandContext<class_2168> ctx) {
        // Tries three lookups in order: a player online under that name, then Bank.findByName,
        // then the names stored in the loans, compared ignoring case. In the last loop, a later
        // match overwrites an earlier one.
        String name = StringArgumentType.getString(ctx, "joueur");
        UUID id = null;
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (online != null) id = online.method_5667();
        if (id == null) id = Bank.findByName(name);
        if (id == null) {
            for (Loan l : Loans.prets(null)) if (l.nom.equalsIgnoreCase(name)) id = l.joueur;
        }
        // A name that resolves to a player without a loan gets the same "no loan" message as an
        // unknown name.
        Loan l = id != null ? Loans.pret(id) : null;
        if (l == null) {
            ctx.getSource().method_9213(class_2561.method_43470(name + " n'a aucun prêt en cours."));
        }
        return l;
    }

    /** Le dossier d'un prêt, vu par un admin. */
    private static int cmdDossier(CommandContext<class_2168> ctx) {
        Loan l = pretArg(ctx);
        if (l == null) return 0;
        // Same view as the borrower's, but with "Prêt de <name>" as the title and no Payer button
        // or command help.
        afficherPret(ctx.getSource(), l, false);
        return 1;
    }

    /** Annule un prêt : la dette restante est effacée. */
    private static int cmdAnnulerPret(CommandContext<class_2168> ctx) {
        Loan l = pretArg(ctx);
        if (l == null) return 0;
        // The message uses l.restant from the loan read before annuler, so it states the debt that
        // was cancelled.
        Loans.annuler(l.joueur);
        ctx.getSource().method_9226(() -> BankCommands.prefix()
                .method_10852(class_2561.method_43470("Prêt de " + l.nom + " annulé : dette de "
                        + CurrencyConfig.format(l.restant) + " effacée.").method_27692(class_124.field_1054)), true);
        return 1;
    }

    /**
     * Day/month/year in the Paris zone. It is only used inside methods, so its place after them in
     * the class does not matter for initialisation.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd/MM/yyyy")
                    .withZone(ZoneId.of("Europe/Paris"));

    // --- Utilitaires d'affichage ----------------------------------------------------------

    private static class_5250 ligne(String label, class_5250 value) {
        // Indents the label by two spaces and styles it, then appends the already-styled value.
        return class_2561.method_43470("  " + label).method_27692(class_124.field_1080).method_10852(value);
    }

    private static class_5250 bouton(String label, class_124 color, String command, String hover) {
        // The text carries both a click action that runs command and a hover text, so the chat
        // buttons need no typing.
        return class_2561.method_43470(label).method_27694(style -> style
                .method_10977(color)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover))));
    }

    /**
     * Shows msg in the error style with the bank prefix and returns 0, so handlers can write
     * "return error(...)".
     */
    private static int error(class_3222 player, String msg) {
        player.method_7353(BankCommands.prefix()
                .method_10852(class_2561.method_43470(msg).method_27692(class_124.field_1061)), false);
        return 0;
    }
}
