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
        o.add("_aide", aide);
        o.addProperty("nom", name);
        o.addProperty("nom_pluriel", plural);
        o.addProperty("symbole", symbol);
        o.addProperty("solde_de_depart", startingBalance);
        o.addProperty("pieces_physiques", coinsEnabled);
        o.addProperty("paiement_maximum_entre_joueurs", maxTransfer);
        o.addProperty("journal", journal);
        return o;
    }
}
