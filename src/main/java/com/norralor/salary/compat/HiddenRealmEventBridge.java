package com.norralor.salary.compat;

import com.norralor.salary.event.SalaryManager;
import com.norralor.salary.job.SalaryTrigger;

import net.minecraft.class_3222;

/**
 * SOUS-PONT SALAIRE ↔ HIDDEN REALM — Détection d'exploration moonblessed.
 *
 * Principe : chaque kill d'une entité Hidden Realm moonblessed est déclaré à
 * {@link SalaryManager} sous {@link SalaryTrigger#JOUR_EXPLORATION}.
 *
 * Architecture : pas de classes Hidden Realm directes. L'appelant filtre les
 * entités par préfixe d'identifiant via {@link #isMoonblessedEntity(String)}.
 *
 * Convention DC : {@code [DCSalary]}.
 */
public class HiddenRealmEventBridge {

    private final SalaryManager salaryManager;

    /**
     * Préfixes d'identifiant des entités comptées comme moonblessed.
     */
    private static final String[] MOONBLESSED_PREFIXES = {
        "hiddenrealm:moonblessed_",
        "hiddenrealm:ikiryo",
        "hiddenrealm:silent_",
    };

    public HiddenRealmEventBridge(SalaryManager salaryManager) {
        this.salaryManager = salaryManager;
    }

    /**
     * Initialise le pont. N'a aucun effet si Hidden Realm est absent.
     */
    public void register() {
        // Returns early when neither the coin item nor the balance API was found.
        if (!HiddenRealmCompat.isLoaded()) return;
        // Aucun abonnement pour l'instant.
    }

    /**
     * Notifie le Salary Manager d'un kill d'entité moonblessed par le joueur.
     * Appelable depuis n'importe quel endroit qui a la confirmation du kill.
     */
    public void onMoonblessedKilled(class_3222 player) {
        // Each confirmed kill counts as one event; the caller must check isMoonblessedEntity
        // first, because this method does no filtering.
        salaryManager.recordEvent(player, SalaryTrigger.JOUR_EXPLORATION, 1);
    }

    /**
     * Vérifie si un identifiant d'entité correspond à une entité moonblessed connue.
     */
    public static boolean isMoonblessedEntity(String entityId) {
        // A null identifier is never counted as moonblessed.
        if (entityId == null) return false;
        // This is a prefix match, so any identifier starting with a listed prefix counts,
        // including unlisted variants such as other names after "moonblessed_".
        for (String prefix : MOONBLESSED_PREFIXES) {
            if (entityId.startsWith(prefix)) return true;
        }
        return false;
    }
}
