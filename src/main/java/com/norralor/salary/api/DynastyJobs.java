package com.norralor.salary.api;

import com.norralor.salary.NorraLorSalaryMod;
import com.norralor.salary.config.PlayerSalaryData;
import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.SalaryConfig;
import com.norralor.salary.job.SalaryTrigger;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * API publique des métiers NorraLor — destinée aux autres mods.
 * Permet de lire le métier d'un joueur, de le changer et de notifier un
 * événement de paie pour le métier du joueur.
 */
public final class DynastyJobs {
    /**
     * Static-only API over the mod's data and salary managers.
     */
    private DynastyJobs() {}

    /** Le métier actif du joueur, ou {@code null} s'il n'en a pas. */
    public static JobDefinition getJob(UUID player) {
        // Returns null before onInitialize has built the data manager instead of throwing.
        if (NorraLorSalaryMod.DATA_MANAGER == null) return null;
        return NorraLorSalaryMod.DATA_MANAGER.get(player).getJob();
    }

    /** ID du métier actif, ou {@code null}. */
    public static String getJobId(UUID player) {
        JobDefinition j = getJob(player);
        return j != null ? j.id() : null;
    }

    /** Nom affichable du métier actif, ou {@code null} s'il n'en a pas. */
    public static String getJobName(UUID player) {
        JobDefinition j = getJob(player);
        return j != null ? j.displayName() : null;
    }

    /** Tous les métiers, pour une UI de sélection. */
    public static Collection<JobDefinition> allJobs() { return SalaryConfig.allJobs(); }

    /** Définition d'un métier par ID, ou {@code null}. */
    public static JobDefinition byId(String id) { return SalaryConfig.getJob(id); }

    /** Le joueur est-il payé pour ce déclencheur selon son métier actuel ? */
    public static boolean isPaidFor(UUID player, SalaryTrigger trigger) {
        JobDefinition job = getJob(player);
        // True as soon as one rule of the job uses this trigger; a player with no job is never
        // paid.
        return job != null && job.rules().stream().anyMatch(r -> r.trigger() == trigger);
    }

    /**
     * Change le métier actif du joueur. {@code jobId} = {@code null} → sans
     * métier. Réinitialise la progression si le métier change, sauvegarde et
     * fire {@link DynastyEvents#JOB_CHANGED}.
     *
     * @return {@code true} si le métier a été appliqué (ID valide ou null).
     */
    public static boolean setJob(UUID player, String jobId) {
        if (NorraLorSalaryMod.DATA_MANAGER == null) return false;
        // A null jobId is valid and clears the job; an id that is not null must exist in
        // SalaryConfig.
        JobDefinition job = jobId == null ? null : SalaryConfig.getJob(jobId);
        if (jobId != null && job == null) return false; // id inconnu

        PlayerSalaryData data = NorraLorSalaryMod.DATA_MANAGER.get(player);
        String old = data.getJobId();
        String now = job != null ? job.id() : null;
        // Nettoie les cycles si le métier change (évite une ancienne progression de compter).
        if (!Objects.equals(now, old)) data.clearProgress();
        data.setJobId(now);
        // Save happens before the event fires, so listeners see the new job already stored.
        NorraLorSalaryMod.DATA_MANAGER.save(player);
        // The event also fires when the job is unchanged, with old and now equal.
        DynastyEvents.JOB_CHANGED.invoker().onJobChanged(player, old, now);
        return true;
    }

    /**
     * Notifie un événement de paie pour un joueur si son métier est payé pour
     * ce déclencheur. No-op sinon.
     *
     * @return {@code true} si l'événement comptait pour le métier du joueur.
     */
    public static boolean recordEvent(class_3222 player, SalaryTrigger trigger, int count) {
        // The trigger is checked here first, so the salary manager is never called for events the
        // job does not pay.
        if (NorraLorSalaryMod.SALARY_MANAGER != null && isPaidFor(player.method_5667(), trigger)) {
            NorraLorSalaryMod.SALARY_MANAGER.recordEvent(player, trigger, count);
            return true;
        }
        return false;
    }
}
