package com.norralor.salary.economy;

import java.util.UUID;

/**
 * Un prêt à un joueur. Pas d'intérêt : le joueur rembourse le capital en
 * mensualités choisies par lui, entre deux valeurs bornées par la config.
 *
 * Si le prélèvement échoue (solde insuffisant), la mensualité « due »
 * s'accumule dans `enRetard`, et une pénalité de retard (pourcentage, réglée
 * avec les arriérés) s'y ajoute. Quand le joueur a de quoi, tout est tiré
 * d'un coup.
 *
 * Tous les montants sont en MoonCoins entiers.
 */
public final class Loan {

    /** Compte du joueur. */
    public UUID joueur;
    /** Dernier pseudo connu, pour l'afficher même hors ligne. */
    public String nom = "";
    /** Id de la caisse de ville (prets.json) qui a prêté. */
    public String caisse = "";
    /** Somme empruntée (le capital, en MoonCoins). */
    public long montant;
    /** Capital remis à la caisse à la signature — ni prêté, ni remboursé. */
    public long capital;
    /** Ce qu'il reste dû (arriérés de retard inclus), en MoonCoins. */
    public long restant;
    /** Mensualité choisie par le joueur (hors retard). */
    public long mensualite;
    /** Somme de toutes les mensualités ratées et non encore réglées. */
    public long enRetard;
    /** Nombre de mois entiers passés sans payer. */
    public int moisEnRetard;
    /** Mois du versement, pour calculer les dates dues. */
    public long moisDebut;
    /** Date du versement, pour l'historique. */
    public long date;
    /** Pénalités cumulées versées depuis le début. */
    public long penalitesPayees;
    /** Mois du dernier prélèvement mensuel encaissé (-1 = jamais). */
    public long dernierMoisPreleve = -1;

    // ---- pénalité de retard ----

    /** Pénalité pour une somme donnée : {@code pourcent}% arrondi au-dessus
     *  (un retard d'1 MC coûte au moins 1 MC de pénalité si le % le permet). */
    public static long penalite(long somme, int pourcent) {
        if (somme <= 0 || pourcent <= 0) return 0;
        // Ceiling of somme × pourcent / 100. 50 MC late at 10 % gives (500 + 99) / 100 = 5, so 55
        // in all. 1 MC at 10 % still gives 1.
        return (somme * pourcent + 99) / 100; // arrondi au-dessus
    }

    /** Apport minimum obligatoire pour une somme empruntée. */
    public static long capitalMinimum(long montant, int pourcent) {
        if (pourcent <= 0) return 0L;
        // 1 001 borrowed at 20 % gives (20 020 + 99) / 100 = 201, not 200.
        return (montant * pourcent + 99) / 100; // arrondi au-dessus
    }

    /** Nombre de mensualités nécessaires pour rembourser {@code montant} à
     *  raison de {@code mensualite} par mois (arrondi au-dessus). */
    public static long nombreMensualites(long montant, long mensualite) {
        if (mensualite <= 0) return 0;
        // Ceiling division: 1 000 at 75 per month gives 14 payments, the last one smaller.
        return (montant + mensualite - 1) / mensualite;
    }

    /** Mensualité due ce mois, plafonnée au restant dû (hors arriérés). */
    public long echeance() {
        // restant already includes the arrears, so they are subtracted to get the part not yet
        // due. With restant 120, enRetard 50 and mensualite 100, the result is 70. Math.max keeps
        // it at 0 or above.
        return Math.max(0L, Math.min(mensualite, restant - enRetard));
    }

    /** Tout ce qu'il faudrait régler d'un coup : arriérés + pénalité. */
    public long aRegler(int penalitePourcent) {
        // The penalty applies to the arrears only, never to the current month's payment.
        return enRetard + penalite(enRetard, penalitePourcent);
    }

    /** Prochain prélèvement : arriérés + pénalité + échéance. */
    public long prochainPrelevement(int penalitePourcent) {
        return aRegler(penalitePourcent) + echeance();
    }

    public boolean solde() {
        return restant <= 0;
    }

    /** Résultat d'une tentative de prélèvement mensuelle. */
    public record Prelevement(boolean paye, long total, long principal,
                               long penalite, long echeance) {}

    /**
     * Tente le prélèvement mensuel. En cas de succès, tout ce qui est dû
     * (arriérés + pénalité + échéance du mois) est tiré ; en cas d'échec,
     * l'échéance du mois rejoint les arriérés.
     */
    public Prelevement prelever(long soldeJoueur, int penalitePourcent) {
        long ech = echeance();
        long pen = penalite(enRetard, penalitePourcent);
        long principal = enRetard + ech;
        long total = principal + pen;
        // Nothing due counts as paid with no state change, so a settled loan never builds up late
        // months.
        if (total <= 0) return new Prelevement(true, 0, 0, 0, 0);

        // All or nothing: a balance that covers only part of the total takes nothing.
        if (soldeJoueur >= total) {
            // Only the principal lowers restant. The penalty is paid on top and only recorded in
            // penalitesPayees.
            restant -= principal;
            enRetard = 0;
            moisEnRetard = 0;
            penalitesPayees += pen;
            return new Prelevement(true, total, principal, pen, ech);
        }
        // restant is not touched because it already includes this payment. Its move into enRetard
        // lowers the next echeance() by the same amount.
        enRetard += ech;
        moisEnRetard++;
        return new Prelevement(false, total, 0, 0, ech);
    }

    /** Règle les arriérés en une fois (principal + pénalité). Retourne le
     *  total à payer. */
    public long reglerRetard(int penalitePourcent) {
        // Checks no balance and debits nothing. The caller must collect the returned total.
        long pen = penalite(enRetard, penalitePourcent);
        long total = enRetard + pen;
        restant -= enRetard;
        enRetard = 0;
        moisEnRetard = 0;
        penalitesPayees += pen;
        return total;
    }

    /** Rembourse en avance jusqu'à {@code somme} MoonCoins, jamais plus que
     *  le restant dû. Impossible avec des arriérés. Retourne ce qui a été pris. */
    public long rembourserAvance(long somme) {
        // Arrears must be settled first. Math.min caps the payment so restant never drops below
        // zero here.
        if (enRetard > 0 || somme <= 0) return 0;
        long r = Math.min(somme, restant);
        restant -= r;
        return r;
    }
}
