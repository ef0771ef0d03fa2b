package com.norralor.salary.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * COUCHE DE COMPATIBILITÉ OPTIONNELLE — Mod "Hidden Realm" (hiddenrealm).
 *
 * La monnaie versée est la <b>Lunar Coin</b>. Le mode de paiement est choisi au runtime :
 * <ol>
 *   <li><b>Solde interne</b> {@code addLunarCoin/getLunarCoin} : préféré si l'API est trouvée.
 *       Utilisé via la <b>réflexion</b> pour tolérer l'absence du mod : aucune classe
 *       Hidden Realm n'est référencée directement.</li>
 *   <li><b>Objet</b> {@code hiddenrealm:lunar_coin} : utilisé s'il est présent dans le registre
 *       et que le solde interne n'est pas disponible.</li>
 * </ol>
 * Sans Hidden Realm (ou sans l'objet), repli sur {@code minecraft:gold_nugget}.
 *
 * Convention DC : {@code [DCSalary]}.
 */
public final class HiddenRealmCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/HiddenRealmCompat");

    public static final String MOD_ID = "hiddenrealm";

    /** Identifiant de l'objet Lunar Coin. */
    public static final class_2960 COIN_ID = class_2960.method_60655(MOD_ID, "lunar_coin");

    private static final String EXTENSION_CLASS = "ru.pinkgoosik.hiddenrealm.extension.LunarCoinExtension";

    private static boolean loaded = false;
    private static class_1792 lunarCoinItem = null;  // hiddenrealm:lunar_coin si présent au registre
    private static Method addLunarCoin = null;       // addLunarCoin(int)
    private static Method getLunarCoin = null;       // int ()

    private HiddenRealmCompat() {}

    /**
     * Resets every cached field first, so calling init again starts from a clean state and never
     * keeps an item or method from an earlier run.
     */
    public static void init() {
        loaded = false;
        lunarCoinItem = null;
        addLunarCoin = null;
        getLunarCoin = null;

        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) {
            LOGGER.warn("[DCSalary] Hidden Realm absent — paiement en pépites d'or (secours).");
            return;
        }

        // An empty lookup leaves lunarCoinItem null, so inventory counting finds nothing and item
        // payouts fall back to gold nuggets.
        Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(COIN_ID);
        itemOpt.ifPresent(i -> lunarCoinItem = i);

        try {
            // Both methods must resolve; if the second lookup fails, addLunarCoin may already be
            // set while getLunarCoin stays null, so crediting works but getBalance returns 0.
            Class<?> ext = Class.forName(EXTENSION_CLASS);
            // Méthodes d'instance, invoquées plus loin directement sur le joueur.
            addLunarCoin = ext.getMethod("addLunarCoin", int.class);
            getLunarCoin = ext.getMethod("getLunarCoin");
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("[DCSalary] API solde Hidden Realm introuvable, paiement en objets.", e);
        }

        // True when either payment path exists; false when the mod is present but offers neither
        // the item nor the balance API.
        loaded = (lunarCoinItem != null) || (addLunarCoin != null);
        LOGGER.info("[DCSalary] Hidden Realm détecté — solde direct : {}, objet pièce : {}",
                (addLunarCoin != null), (lunarCoinItem != null));
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Item versé en objet (préféré : hiddenrealm:lunar_coin ; secours : gold_nugget). */
    public static class_1792 getCurrencyItem() {
        return lunarCoinItem != null ? lunarCoinItem : class_1802.field_8397;
    }

    /** Vrai si la stack est un Lunar Coin. */
    public static boolean isLunarCoin(class_1799 stack) {
        return !stack.method_7960() && lunarCoinItem != null && stack.method_31574(lunarCoinItem);
    }

    /** Solde direct via la réflexion ; 0 si l'API est indisponible. */
    public static int getBalance(class_1657 player) {
        // Any failure reads as a zero balance rather than an exception, so a missing or broken API
        // makes countCoins rely on the inventory alone.
        if (getLunarCoin == null) return 0;
        try {
            return (Integer) getLunarCoin.invoke(player);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return 0;
        }
    }

    /** Total du joueur : solde direct (si dispo) + pièces en inventaire. */
    public static int countCoins(class_1657 player) {
        // Adds both sources, so coins held in the balance and coins carried as items are each
        // counted once.
        return getBalance(player) + countCoinsInInventory(player.method_31548());
    }

    /** Compte uniquement les Lunar Coins présents dans l'inventaire. */
    public static int countCoinsInInventory(class_1661 inv) {
        int count = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            // Counts only Lunar Coin stacks; with the gold nugget fallback this always returns 0.
            if (isLunarCoin(stack)) count += stack.method_7947();
        }
        return count;
    }

    /** Verse des Lunar Coins (solde direct si dispo, sinon objets). */
    public static void giveCoins(class_3222 player, int amount) {
        // Zero or negative amounts pay nothing; debits are never made through this method.
        if (amount <= 0) return;
        if (addLunarCoin != null) {
            try {
                // On success the amount goes entirely to the balance and no items are given.
                addLunarCoin.invoke(player, amount);
                return;
            } catch (ReflectiveOperationException e) {
                LOGGER.error("[DCSalary] Échec du crédit Hidden Realm, versement en objets.", e);
                // repli objets ci-dessous
            }
        }
        class_1792 coin = getCurrencyItem();
        int remaining = amount;
        while (remaining > 0) {
            // Splits the payout into full stacks; for example 150 coins with a stack size of 64
            // gives 64, 64 and 22.
            int give = Math.min(remaining, coin.method_7882());
            // Each stack goes through the inventory insert; what happens to a stack when the
            // inventory is full depends on that call.
            player.method_31548().method_7398(new class_1799(coin, give));
            remaining -= give;
        }
    }

    /** Résumé sur une ligne de l'état de la compatibilité. */
    public static String statusSummary() {
        // The order matches the payment preference: balance first, then item, then fallback.
        if (addLunarCoin != null) return "Hidden Realm: ACTIF | Monnaie: solde Lunar Coins";
        if (lunarCoinItem != null) return "Hidden Realm: ACTIF | Monnaie: objet hiddenrealm:lunar_coin";
        return "Hidden Realm: ABSENT | Monnaie: minecraft:gold_nugget (secours)";
    }
}
