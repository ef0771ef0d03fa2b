package com.norralor.salary.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Currency of Dynasty Craft: its name, its symbol, the
 * opening balance and its physical coins.
 *
 * <p>The coin item's display name comes from the language pack
 * ({@code item.norralor_salary.mooncoin}), not from here.
 */
public final class CurrencyConfig {
    private CurrencyConfig() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Monnaie");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /** Singular name. "MoonCoin" by default. */
    public static String name = "MoonCoin";
    /** Plural name. "MoonCoins" by default. */
    public static String plural = "MoonCoins";
    /** Symbol placed after the number: 6500 ☾. */
    public static String symbol = "☾";

    /**
     * Balance of a player who never went through the bank. 0 by default.
     */
    public static long startingBalance = 0;

    /**
     * Are the MoonCoins actually in players' inventories.
     * {@code false} = purely digital currency: withdrawing and depositing
     * coins are refused.
     */
    public static boolean coinsEnabled = true;

    /**
     * Maximum amount of a {@code /banque payer}. 0 = unlimited.
     */
    public static long maxTransfer = 0;

    /** Whether transactions are written to the journal read by /banque admin journal. */
    public static boolean journal = true;

    /** Singular name of the second currency. "SolarCoin" by default. */
    public static String solarName = "SolarCoin";
    /** Plural name of the second currency. "SolarCoins" by default. */
    public static String solarPlural = "SolarCoins";
    /** SolarCoin symbol placed after the number: 970 ✦. */
    public static String solarSymbol = "✦";

    /** How many SolarCoins make one MoonCoin in a moneytrade. 100 by default, never below 1. */
    public static long solarPerMoon = 100;

    /** Fee taken on each moneytrade, in percent (3 = 3 %). */
    public static double moneytradeFee = 3;

    /** {@code false} = {@code /banque moneytrade mc|sc} is refused ("le change est fermé"). */
    public static boolean moneytradeEnabled = true;

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("norralor_salary").resolve("monnaie.json");
    }

    /** "6500 ☾" — montant suivi du symbole. */
    public static String format(long amount) {
        return amount + " " + symbol;
    }

    /** "6500 MoonCoins" — pour les messages en texte seul. */
    public static String formatLong(long amount) {
        // The singular is used for -1, 0 and 1, and the plural only when the absolute value is
        // above 1.
        return amount + " " + (Math.abs(amount) > 1 ? plural : name);
    }

    /** "970 ✦" — montant en SolarCoins suivi du symbole. */
    public static String solarFormat(long amount) {
        return amount + " " + solarSymbol;
    }

    /** "970 SolarCoins" — pour les messages en texte seul. */
    public static String solarFormatLong(long amount) {
        return amount + " " + (Math.abs(amount) > 1 ? solarPlural : solarName);
    }

    /** Reads {@code monnaie.json}, creates it if absent. Returns the problems found. */
    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        Path f = file();
        try {
            // On first run the current defaults are written out and nothing is read back. Keys
            // that are absent from the file keep their current values.
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                    GSON.toJson(toJson(), w);
                }
                return problems;
            }
            JsonObject o;
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                o = JsonParser.parseReader(r).getAsJsonObject();
            }
            if (o.has("nom")) name = o.get("nom").getAsString();
            if (o.has("nom_pluriel")) plural = o.get("nom_pluriel").getAsString();
            if (o.has("symbole")) symbol = o.get("symbole").getAsString();
            // Negative values are clamped to 0, both for the starting balance and for the transfer
            // limit.
            if (o.has("solde_de_depart")) startingBalance = Math.max(0, o.get("solde_de_depart").getAsLong());
            if (o.has("pieces_physiques")) coinsEnabled = o.get("pieces_physiques").getAsBoolean();
            if (o.has("paiement_maximum_entre_joueurs")) maxTransfer = Math.max(0, o.get("paiement_maximum_entre_joueurs").getAsLong());
            if (o.has("journal")) journal = o.get("journal").getAsBoolean();
            if (o.has("nom_solaire")) solarName = o.get("nom_solaire").getAsString();
            if (o.has("nom_pluriel_solaire")) solarPlural = o.get("nom_pluriel_solaire").getAsString();
            if (o.has("symbole_solaire")) solarSymbol = o.get("symbole_solaire").getAsString();
            // A rate of 0 would make every exchange free or endless, so it is at least 1; the fee
            // stays between 0 and 100 %.
            if (o.has("taux_de_change")) solarPerMoon = Math.max(1, o.get("taux_de_change").getAsLong());
            if (o.has("frais_de_change_pourcent")) moneytradeFee = Math.max(0, Math.min(100, o.get("frais_de_change_pourcent").getAsDouble()));
            if (o.has("change_actif")) moneytradeEnabled = o.get("change_actif").getAsBoolean();
        } catch (Exception e) {
            problems.add("monnaie.json illisible, réglages précédents conservés : " + e.getMessage());
            LOGGER.error("[DCSalary] monnaie.json illisible", e);
        }
        return problems;
    }

    private static JsonObject toJson() {
        JsonObject o = new JsonObject();
        JsonArray aide = new JsonArray();
        // The "_aide" entries are only there for whoever edits the file. load never reads them.
        aide.add("Monnaie de Dynasty Craft. Après modification : /salary recharger.");
        aide.add("Le nom de l'objet pièce se change dans le pack de langue (item.norralor_salary.mooncoin).");
        aide.add("paiement_maximum_entre_joueurs : 0 = illimité.");
        aide.add("taux_de_change : nombre de SolarCoins pour 1 MoonCoin (/banque moneytrade), au moins 1.");
        aide.add("frais_de_change_pourcent : frais pris à chaque change, en % (3 = 3 %). change_actif : false = change fermé.");
        o.add("_aide", aide);
        o.addProperty("nom", name);
        o.addProperty("nom_pluriel", plural);
        o.addProperty("symbole", symbol);
        o.addProperty("solde_de_depart", startingBalance);
        o.addProperty("pieces_physiques", coinsEnabled);
        o.addProperty("paiement_maximum_entre_joueurs", maxTransfer);
        o.addProperty("journal", journal);
        o.addProperty("nom_solaire", solarName);
        o.addProperty("nom_pluriel_solaire", solarPlural);
        o.addProperty("symbole_solaire", solarSymbol);
        o.addProperty("taux_de_change", solarPerMoon);
        o.addProperty("frais_de_change_pourcent", moneytradeFee);
        o.addProperty("change_actif", moneytradeEnabled);
        return o;
    }
}
