/*
 * A static facade over the solar ledger that holds no state of its own. Balance, deposit, withdraw
 * and transfer calls delegate to SolarBank, and the naming, formatting and rate values come from
 * CurrencyConfig.
 */
package com.norralor.salary.api;

import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.ModItems;
import com.norralor.salary.economy.SolarBank;

import java.util.UUID;

import net.minecraft.class_1792;

/**
 * Livre de comptes Solaire.
 */
public final class DynastySolar {
    private DynastySolar() {}

    public static long getBalance(UUID player) {
        return SolarBank.balance(player);
    }

    public static boolean has(UUID player, long amount) {
        // Compares with >=, so an exact balance is enough: a balance of 50 and an amount of 50
        // gives true, and any amount at or below the balance passes.
        return SolarBank.balance(player) >= amount;
    }

    public static boolean deposit(UUID player, long amount, String reason) {
        return SolarBank.deposit(player, amount, reason);
    }

    public static boolean withdraw(UUID player, long amount, String reason) {
        return SolarBank.withdraw(player, amount, reason);
    }

    public static boolean transfer(UUID from, UUID to, long amount, String reason) {
        return SolarBank.transfer(from, to, amount, reason);
    }

    public static long perMoonCoin() {
        // Reads the config field on each call, so it returns whatever value CurrencyConfig
        // currently holds.
        return CurrencyConfig.solarPerMoon;
    }

    public static String format(long amount) {
        return CurrencyConfig.solarFormat(amount);
    }

    public static String formatLong(long amount) {
        return CurrencyConfig.solarFormatLong(amount);
    }

    public static String currencyName() {
        return CurrencyConfig.solarName;
    }

    public static String currencyPlural() {
        return CurrencyConfig.solarPlural;
    }

    public static String currencySymbol() {
        return CurrencyConfig.solarSymbol;
    }

    /** Item de la pièce solaire. */
    public static class_1792 coinItem() {
        return ModItems.SOLARCOIN;
    }
}
