package com.norralor.salary.api;

import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.ModItems;

import java.util.UUID;

import net.minecraft.class_1792;

/**
 * DynastyEconomy API
 * Point d'accès unique pour l'économie NorraLor depuis les autres mods.
 *
 * Usage typique depuis un autre mod :
 * <pre>
 *   // Vérifier le solde
 *   long bal = DynastyEconomy.getBalance(uuid);
 *
 *   // Débiter (frais de lobby, achat…)
 *   if (DynastyEconomy.has(uuid, price)) {
 *       DynastyEconomy.withdraw(uuid, price, "lobby_fee");
 *   }
 *
 *   // Créditer (récompense de quiz…)
 *   DynastyEconomy.deposit(uuid, 500, "quiz_reward");
 *
 *   // Formater pour affichage actionbar / chat
 *   String fmt = DynastyEconomy.format(bal);
 * </pre>
 */
public final class DynastyEconomy {

    /**
     * Static-only entry point; every call forwards to Bank or CurrencyConfig.
     */
    private DynastyEconomy() {}

    // ── Solde ────────────────────────────────────────────────────────────────

    /**
     * Retourne le solde du joueur.
     * @param player UUID du joueur
     */
    public static long getBalance(UUID player) {
        return Bank.balance(player);
    }

    // ── Vérifications ────────────────────────────────────────────────────────

    /**
     * Vérifie si le joueur a au moins {@code amount} unités.
     * Préférer cette méthode avant tout {@link #withdraw} pour un meilleur feedback.
     */
    public static boolean has(UUID player, long amount) {
        // The check and a later withdraw are separate calls, so the balance can change between
        // them; the result of withdraw is what counts.
        return Bank.balance(player) >= amount;
    }

    // ── Opérations ───────────────────────────────────────────────────────────

    /**
     * Crédite {@code amount} unités au joueur.
     * @param reason identifiant de la source (ex: "quiz_reward", "lobby_reward")
     * @return true si le dépôt a réussi
     */
    public static boolean deposit(UUID player, long amount, String reason) {
        // Success or failure is decided by Bank.deposit; a false result must be handled by the
        // caller.
        return Bank.deposit(player, amount, reason);
    }

    /**
     * Débite {@code amount} unités du joueur.
     * @param reason identifiant de la source (ex: "lobby_fee", "shop_purchase")
     * @return true si le retrait a réussi
     */
    public static boolean withdraw(UUID player, long amount, String reason) {
        return Bank.withdraw(player, amount, reason);
    }

    /**
     * Virement entre deux joueurs.
     * @return true si le virement a réussi
     */
    public static boolean transfer(UUID from, UUID to, long amount, String reason) {
        // Forwards unchanged to Bank.transfer; the reason string is passed as given.
        return Bank.transfer(from, to, amount, reason);
    }

    // ── Formatage ────────────────────────────────────────────────────────────

    /**
     * Formate un montant pour affichage.
     * @see CurrencyConfig#format(long)
     */
    public static String format(long amount) {
        return CurrencyConfig.format(amount);
    }

    /**
     * Format long d'un montant.
     */
    public static String formatLong(long amount) {
        return CurrencyConfig.formatLong(amount);
    }

    // ── Accès direct à la config monnaie ─────────────────────────────────────

    /** Nom singulier de la monnaie. */
    public static String currencyName()   { return CurrencyConfig.name; }

    /** Nom pluriel de la monnaie. */
    public static String currencyPlural() { return CurrencyConfig.plural; }

    /** Symbole de la monnaie. */
    public static String currencySymbol() { return CurrencyConfig.symbol; }

    // ── Items ────────────────────────────────────────────────────────────────

    /**
     * Retourne l'item de la pièce Mooncoin.
     */
    public static class_1792 coinItem() {
        // Returns the registered item, which exists only after ModItems.register has run in
        // onInitialize.
        return ModItems.MOONCOIN;
    }
}
