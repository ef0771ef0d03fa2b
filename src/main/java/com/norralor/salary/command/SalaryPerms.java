package com.norralor.salary.command;

import com.norralor.salary.perm.PermsBridge;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.class_2168;

/**
 * Centralise les vérifications de permission du module salary.
 * Chaque vérification est déléguée à PermsBridge.
 *
 * Comportement par défaut :
 * - /salary info, balance, jobs, taux — autorisés par défaut
 * - /salary set, log                  — op niveau 2
 * - /salary logfor                    — op niveau 2 ou permission de guilde
 * - /salary recharger                 — op niveau 2
 * - /salary paynow, reset             — op niveau 4
 */
public final class SalaryPerms {

    // Nœuds de permission
    public static final String INFO        = "dynasty.salary.info";
    /**
     * Player nodes are checked with a default of true, so these commands are open unless the
     * permission bridge denies them.
     */
    public static final String BALANCE     = "dynasty.salary.balance";
    public static final String JOBS        = "dynasty.salary.jobs";
    public static final String TAUX        = "dynasty.salary.taux";
    public static final String SET         = "dynasty.salary.set";
    public static final String LOG         = "dynasty.salary.log";
    public static final String LOGFOR      = "dynasty.salary.logfor";
    public static final String RECHARGER   = "dynasty.salary.recharger";
    public static final String PAYNOW      = "dynasty.salary.paynow";
    public static final String RESET       = "dynasty.salary.reset";
    /**
     * Not used by the checks below.
     */
    public static final String COSMETIQUES = "dynasty.salary.cosmetiques";
    /**
     * Base of the per-job guild nodes; on its own it only opens access to /salary logfor, and the
     * guild check per target is done by guildePour.
     */
    public static final String GUILDE      = "dynasty.salary.guilde";

    private SalaryPerms() {}

    // ------------------------------------------------------------------
    // Acces joueur (tous autorises par defaut)
    // ------------------------------------------------------------------

    public static Predicate<class_2168> joueur(String node) {
        // The third argument true allows by default when no rule applies.
        return src -> PermsBridge.check(src, node, true);
    }

    // ------------------------------------------------------------------
    // Acces /logfor : op niveau 2 ou permission de guilde
    // ------------------------------------------------------------------

    public static Predicate<class_2168> logforOuGuilde() {
        // Controls only whether /salary logfor is visible and runnable; passing through the GUILDE
        // branch still leads to the per-target check done by logforGlobal and guildePour.
        return src -> PermsBridge.check(src, LOGFOR, 2) || PermsBridge.check(src, GUILDE, false);
    }

    // ------------------------------------------------------------------
    // Acces global /logfor (op niveau 2 ou permission dynasty.salary.logfor)
    // ------------------------------------------------------------------

    public static boolean logforGlobal(class_2168 src) {
        // Uses the same check as the first half of logforOuGuilde, so only holders of that path
        // get the unrestricted branch.
        return PermsBridge.check(src, LOGFOR, 2);
    }

    // ------------------------------------------------------------------
    // Acces de guilde (lié au métier du joueur)
    // Permission : dynasty.salary.guilde.<jobId>.
    // Faux si le joueur n'a pas de métier.
    // ------------------------------------------------------------------

    public static boolean guildePour(class_2168 src, String jobId) {
        // A job id that is null or blank never matches, which prevents checking the bare base node
        // followed by a dot.
        if (jobId == null || jobId.isBlank()) return false;
        // Lowercased with Locale.ROOT so the node does not depend on the server locale; "Forgeron"
        // checks dynasty.salary.guilde.forgeron.
        return PermsBridge.check(src, GUILDE + "." + jobId.toLowerCase(Locale.ROOT), false);
    }

    // ------------------------------------------------------------------
    // Acces staff (nœud de permission ou niveau op)
    // ------------------------------------------------------------------

    public static Predicate<class_2168> staff(String node, int opLevel) {
        // Takes an op level instead of a boolean default: the command is allowed by the node or by
        // that op level (2 or 4 at the call sites).
        return src -> PermsBridge.check(src, node, opLevel);
    }
}
