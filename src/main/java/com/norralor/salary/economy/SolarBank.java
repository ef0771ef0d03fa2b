package com.norralor.salary.economy;

import com.norralor.salary.api.DynastyEvents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La <b>Banque SolarCoin</b>.
 *
 * <p>Elle ne contient que des soldes joueurs. Les soldes peuvent être
 * convertis en monnaie principale via {@link #solarToMoon} et inversement via
 * {@link #moonToSolar}.
 *
 * <p>Persistance : {@code <dossier-monde>/norralor_salary/solaire.json}.
 * Les transactions sont journalisées dans le même registre que la Banque
 * ({@link Bank#journal}).
 */
public final class SolarBank {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Solaire");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A missing entry reads as 0. Every access goes through the synchronized static methods.
     */
    private static final Map<UUID, Long> balances = new HashMap<>();
    private static Path file;
    private static boolean dirty = false;

    private SolarBank() {}

    /**
     * Clears the map and the dirty flag before reading. A world without the file starts with every
     * balance at zero. A read error is logged and the file copied aside: entries parsed before it
     * stay, and the rest are absent.
     */
    public static synchronized void load(Path worldDir) {
        balances.clear();
        dirty = false;
        file = worldDir.resolve("norralor_salary").resolve("solaire.json");
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject comptes = root.getAsJsonObject("comptes");
            if (comptes != null) {
                comptes.entrySet().forEach(e ->
                    balances.put(UUID.fromString(e.getKey()), e.getValue().getAsLong()));
            }
            LOGGER.info("[DCSalary] Banque SolarCoin : {} comptes chargés.", balances.size());
        } catch (Exception e) {
            LOGGER.error("[DCSalary] Lecture de {} impossible !", file, e);
            // The unreadable file is copied aside, so the next save does not erase what it holds.
            try {
                Files.copy(file, file.resolveSibling("solaire.json.illisible-" + System.currentTimeMillis()));
            } catch (Exception copie) {
                LOGGER.error("[DCSalary] Copie de {} impossible !", file, copie);
            }
        }
    }

    public static synchronized void save() {
        // Does nothing until load has set the path.
        if (file == null) return;
        JsonObject comptes = new JsonObject();
        balances.forEach((id, bal) -> comptes.addProperty(id.toString(), bal));
        JsonObject root = new JsonObject();
        root.addProperty("monnaie", CurrencyConfig.solarName);
        root.add("comptes", comptes);
        try {
            Files.createDirectories(file.getParent());
            // Writes to a sibling temp file first, so the previous file is only replaced once the
            // new content is fully written.
            Path tmp = file.resolveSibling("solaire.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            // Cleared only after the move succeeds. On failure it stays set, so the next
            // saveIfDirty retries.
            dirty = false;
        } catch (Exception e) {
            LOGGER.error("[DCSalary] Sauvegarde de {} impossible !", file, e);
        }
    }

    public static synchronized void saveIfDirty() {
        if (dirty) save();
    }

    // ════════════════════════════════════════════════════════════════════════
    // SOLDES
    // ════════════════════════════════════════════════════════════════════════

    public static synchronized long balance(UUID player) {
        return balances.getOrDefault(player, 0L);
    }

    public static synchronized boolean deposit(UUID player, long amount, String reason) {
        // Negative is refused. Zero succeeds without a journal entry or event.
        if (amount <= 0) return amount == 0;
        long before = balance(player);
        // Saturates at Long.MAX_VALUE instead of wrapping to a negative balance.
        long after = safeAdd(before, amount);
        balances.put(player, after);
        dirty = true;
        Bank.journal("SC-CREDIT", null, player, amount, reason);
        DynastyEvents.SOLAR_BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
        return true;
    }

    public static synchronized boolean withdraw(UUID player, long amount, String reason) {
        if (amount < 0) return false;
        if (amount == 0) return true;
        long before = balance(player);
        if (before < amount) return false;
        long after = before - amount;
        balances.put(player, after);
        dirty = true;
        Bank.journal("SC-DEBIT", player, null, amount, reason);
        DynastyEvents.SOLAR_BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
        return true;
    }

    public static synchronized boolean transfer(UUID from, UUID to, long amount, String reason) {
        // Unlike deposit and withdraw, zero and self-transfers are refused.
        if (amount <= 0 || from.equals(to)) return false;
        long fromBefore = balance(from);
        if (fromBefore < amount) return false;
        long toBefore = balance(to);
        balances.put(from, fromBefore - amount);
        balances.put(to, safeAdd(toBefore, amount));
        dirty = true;
        Bank.journal("SC-VIREMENT", from, to, amount, reason);
        DynastyEvents.SOLAR_BALANCE_CHANGED.invoker().onBalanceChanged(from, fromBefore, fromBefore - amount, reason);
        // Reads the stored value back so the event reflects any saturation.
        DynastyEvents.SOLAR_BALANCE_CHANGED.invoker().onBalanceChanged(to, toBefore, balance(to), reason);
        return true;
    }

    /** Fixe le solde à une valeur exacte (jamais négative). */
    public static synchronized void set(UUID player, long amount, String reason) {
        long before = balance(player);
        // Negative targets clamp to 0. The journal records the clamped value, with the old balance
        // in the reason.
        long after = Math.max(0, amount);
        balances.put(player, after);
        dirty = true;
        Bank.journal("SC-DEFINI", null, player, after, reason + " (avant : " + before + ")");
        DynastyEvents.SOLAR_BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
    }

    public static synchronized long totalSupply() {
        long t = 0;
        for (long v : balances.values()) t = safeAdd(t, v);
        return t;
    }

    // ════════════════════════════════════════════════════════════════════════
    // CONVERSION SOLARIS ↔ LUNARIS
    //
    // Taux fixe (CurrencyConfig.solarPerMoon Solaris par Luna) + frais
    // (CurrencyConfig.moneytradeFee) appliqués à chaque conversion. La valeur
    // non convertible est simplement gardée.
    // ════════════════════════════════════════════════════════════════════════

    /** Frais de moneytrade, en fraction (0.03 = 3 %). */
    private static double frais() {
        // The config value is a percentage, and a negative value counts as 0. For example, 3 gives
        // 0.03.
        return Math.max(0, CurrencyConfig.moneytradeFee) / 100.0;
    }

    /**
     * Convertit des Lunaris en Solaris.
     * @return le nombre de Solaris reçus, ou -1 si montant invalide ou solde insuffisant.
     */
    public static synchronized long moonToSolar(UUID player, long moon) {
        if (moon <= 0) return -1;
        // Overflow pins brut at Long.MAX_VALUE.
        long brut = mulSafe(moon, CurrencyConfig.solarPerMoon);
        // With rate 100 and fee 3: 10 Lunaris give brut 1000 and solar 970, so the fee is 30.
        long solar = (long) Math.floor(brut * (1.0 - frais()) + 1e-9);
        // Lunaris leave first. If that withdrawal fails, the Solaris balance is untouched.
        if (!Bank.withdraw(player, moon, "moneytrade vers " + CurrencyConfig.solarPlural)) return -1;
        deposit(player, solar, "moneytrade depuis " + CurrencyConfig.plural
            + (solar < brut ? " (frais : " + (brut - solar) + " " + CurrencyConfig.solarSymbol + ")" : ""));
        return solar;
    }

    /** Coût total en Solaris pour acheter {@code moon} Lunaris (taux + frais). */
    public static long coutSolaire(long moon) {
        // The 1e-9 keeps floating error on an exact product from rounding up a whole unit. With
        // rate 100 and fee 3: 9 Lunaris cost ceil(927) = 927.
        return (long) Math.ceil(moon * CurrencyConfig.solarPerMoon * (1.0 + frais()) - 1e-9);
    }

    /**
     * Convertit des Solaris en Lunaris, en consommant au plus
     * {@code solar} Solaris.
     * @return le nombre de Lunaris reçus, 0 si le montant ne suffit pas pour
     *         un seul Lunaris, ou -1 si montant invalide ou solde insuffisant.
     */
    public static synchronized long solarToMoon(UUID player, long solar) {
        if (solar <= 0) return -1;
        // Checks the full requested amount. The later withdrawal of cout ≤ solar therefore cannot
        // fail.
        if (balance(player) < solar) return -1;
        // This is only an estimate. The loop below lowers it until the cost fits. With 1000
        // Solaris at rate 100 and fee 3: 1000 / 103 gives 9, the cost is 927, and 73 stay unspent.
        long moon = (long) Math.floor(solar / (CurrencyConfig.solarPerMoon * (1.0 + frais())) + 1e-9);
        while (moon > 0 && coutSolaire(moon) > solar) moon--;   // ajustement exact
        // Nothing is moved when not even one Lunaris is affordable.
        if (moon <= 0) return 0;
        long cout = coutSolaire(moon);
        withdraw(player, cout, "moneytrade vers " + CurrencyConfig.plural
            + (cout > moon * CurrencyConfig.solarPerMoon ? " (frais : "
                + (cout - moon * CurrencyConfig.solarPerMoon) + " " + CurrencyConfig.solarSymbol + ")" : ""));
        Bank.deposit(player, moon, "moneytrade depuis " + CurrencyConfig.solarPlural);
        return moon;
    }

    private static long mulSafe(long a, long b) {
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException e) {
            return Long.MAX_VALUE;
        }
    }

    private static long safeAdd(long a, long b) {
        long r = a + b;
        // The sign of r differs from both operands only on overflow. Either direction of overflow
        // then yields Long.MAX_VALUE.
        return (((a ^ r) & (b ^ r)) < 0) ? Long.MAX_VALUE : r;
    }
}
