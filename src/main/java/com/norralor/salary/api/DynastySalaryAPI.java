package com.norralor.salary.api;

import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.SalaryTrigger;

import java.util.UUID;

import net.minecraft.class_3222;

/**
 * API publique de métiers — destinée aux autres mods NorraLor.
 *
 * Expose le métier des joueurs et la notification d'événements de paie.
 */
public final class DynastySalaryAPI {

    /**
     * Thin facade; every method forwards to DynastyJobs, so behaviour and null results are the
     * same.
     */
    private DynastySalaryAPI() {}

    // ── Métiers ──────────────────────────────────────────────────────────────

    /**
     * Retourne le métier actuel du joueur.
     * @param player UUID du joueur
     * @return définition du métier, null si aucun métier
     */
    public static JobDefinition getJob(UUID player) {
        return DynastyJobs.getJob(player);
    }

    /**
     * Retourne le nom du métier actuel du joueur.
     * @param player UUID du joueur
     * @return nom du métier, null si aucun métier
     */
    public static String getJobName(UUID player) {
        return DynastyJobs.getJobName(player);
    }

    /**
     * Vérifie si le joueur est payé pour un type d'événement donné
     * selon son métier actuel.
     * @param player UUID du joueur
     * @param trigger le type d'événement à vérifier
     */
    public static boolean isPaidFor(UUID player, SalaryTrigger trigger) {
        return DynastyJobs.isPaidFor(player, trigger);
    }

    /**
     * Vérifie si le joueur est payé pour le déclencheur construction.
     */
    public static boolean isBuilder(UUID player) {
        // True for any job with a CONSTRUCTION rule, whatever the job's name.
        return DynastyJobs.isPaidFor(player, SalaryTrigger.CONSTRUCTION);
    }

    // ── Événements de paie ───────────────────────────────────────────────────

    /**
     * Notifie un événement de paie pour un joueur.
     * Ne fait rien si le métier du joueur ne correspond pas au trigger.
     *
     * @param player  le joueur
     * @param trigger le déclencheur de l'événement
     * @param count   la valeur brute (blocs, items, etc.)
     */
    public static boolean recordEvent(class_3222 player, SalaryTrigger trigger, int count) {
        // Returns whether the event counted, with the same no-op rule as DynastyJobs.recordEvent.
        return DynastyJobs.recordEvent(player, trigger, count);
    }
}
