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
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La BANQUE COMMUNE : tous les comptes au même endroit, en mémoire,
 * sauvegardée dans un seul fichier.
 *
 * <p>Thread-safe par synchronisation simple : chaque opération est courte.
 *
 * <p>Les montants sont des `long` : aucune erreur d'arrondi, et les additions
 * sont protégées contre le débordement.
 */
public final class Bank {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Banque");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter LOG_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** joueur -> solde. */
    private static final Map<UUID, Long> balances = new HashMap<>();
    /** joueur -> nom mémorisé, pour l'affichage. */
    private static final Map<UUID, String> names = new HashMap<>();

    private static Path file;
    private static Path logFile;
    private static boolean dirty = false;

    private Bank() { }

    // ------------------------------------------------------------------ io

    /** Charge la banque depuis le monde courant. */
    public static synchronized void load(Path worldDir) {
        // Clearing first keeps accounts from a previously loaded world from leaking into this one.
        balances.clear();
        names.clear();
        dirty = false;
        Path dir = worldDir.resolve("norralor_salary");
        file = dir.resolve("banque.json");
        logFile = dir.resolve("banque.log");
        // A missing file leaves both maps empty, and file and logFile are already set, so a later
        // save creates the file.
        if (!Files.exists(file)) return; // première ouverture : banque vide
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject comptes = root.getAsJsonObject("comptes");
            if (comptes != null) {
                comptes.entrySet().forEach(e -> {
                    JsonObject c = e.getValue().getAsJsonObject();
                    UUID id = UUID.fromString(e.getKey());
                    balances.put(id, c.get("solde").getAsLong());
                    if (c.has("nom")) names.put(id, c.get("nom").getAsString());
                });
            }
            LOGGER.info("[DCSalary] Banque : {} comptes chargés.", balances.size());
        } catch (Exception ex) {
            LOGGER.error("[DCSalary] Lecture de {} impossible !", file, ex);
            // The unreadable file is copied aside, so the next save does not erase what it holds.
            try {
                Files.copy(file, file.resolveSibling("banque.json.illisible-" + System.currentTimeMillis()));
            } catch (Exception copie) {
                LOGGER.error("[DCSalary] Copie de {} impossible !", file, copie);
            }
        }
    }

    /** Écrit la banque dans son fichier (atomique : tmp puis remplacement). */
    public static synchronized void save() {
        // Before load() there is no path, so saving is a silent no-op.
        if (file == null) return;
        JsonObject comptes = new JsonObject();
        balances.forEach((id, solde) -> {
            JsonObject c = new JsonObject();
            c.addProperty("solde", solde);
            String nom = names.get(id);
            if (nom != null) c.addProperty("nom", nom);
            comptes.add(id.toString(), c);
        });
        JsonObject root = new JsonObject();
        root.addProperty("monnaie", CurrencyConfig.name);
        root.add("comptes", comptes);
        try {
            Files.createDirectories(file.getParent());
            // Writing to a sibling and then moving means a crash mid-write never truncates
            // banque.json.
            Path tmp = file.resolveSibling("banque.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            // Only a successful write clears dirty, so a failed save is retried by the next
            // saveIfDirty.
            dirty = false;
        } catch (Exception ex) {
            LOGGER.error("[DCSalary] Sauvegarde de {} impossible !", file, ex);
        }
    }

    /** Sauvegarde seulement si quelque chose a changé. */
    public static synchronized void saveIfDirty() {
        if (dirty) save();
    }

    // ------------------------------------------------------------ comptes

    /** Garantit l'existence du compte d'un joueur (solde de départ sinon). */
    public static synchronized void touch(UUID player, String name) {
        // A name is stored only when it differs, so reconnecting under the same name does not mark
        // the bank dirty.
        if (name != null && !name.equals(names.get(player))) {
            names.put(player, name);
            dirty = true;
        }
        if (!balances.containsKey(player)) {
            balances.put(player, CurrencyConfig.startingBalance);
            dirty = true;
            // A starting balance of zero opens the account silently.
            if (CurrencyConfig.startingBalance > 0) {
                log("OUVERTURE", null, player, CurrencyConfig.startingBalance, "solde de départ");
            }
        }
    }

    public static synchronized long balance(UUID player) {
        // An account never touched reads as the starting balance without being created, so a
        // deposit, debit or transfer on it adds the starting balance to the map implicitly.
        return balances.getOrDefault(player, CurrencyConfig.startingBalance);
    }

    /** Le nom mémorisé du joueur, ou son UUID court s'il n'en a pas. */
    public static synchronized String nameOf(UUID player) {
        // Falls back to the first 8 characters of the UUID string, which is the group before the
        // first hyphen.
        return names.getOrDefault(player, player.toString().substring(0, 8));
    }

    /** Retrouve un compte par nom (insensible à la casse). */
    public static synchronized UUID findByName(String name) {
        for (var e : names.entrySet()) {
            // If two accounts share a name up to case, whichever HashMap iteration reaches first
            // wins.
            if (e.getValue().equalsIgnoreCase(name)) return e.getKey();
        }
        return null;
    }

    // ---------------------------------------------------------- opérations

    /** Crédite un compte. @return true si le montant était valide. */
    public static synchronized boolean deposit(UUID player, long amount, String reason) {
        // Zero counts as a valid no-op with no log or event, while a negative amount is refused;
        // callers must not use deposit to debit.
        if (amount <= 0) return amount == 0;
        long before = balance(player);
        long after = safeAdd(before, amount);
        balances.put(player, after);
        dirty = true;
        log("CREDIT", null, player, amount, reason);
        DynastyEvents.BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
        return true;
    }

    /** Débite un compte. @return false (et ne fait rien) si fonds insuffisants. */
    public static synchronized boolean withdraw(UUID player, long amount, String reason) {
        if (amount < 0) return false;
        if (amount == 0) return true;
        long before = balance(player);
        // An insufficient balance leaves the account unchanged, with no log and no event.
        if (before < amount) return false;
        long after = before - amount;
        balances.put(player, after);
        dirty = true;
        log("DEBIT", player, null, amount, reason);
        DynastyEvents.BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
        return true;
    }

    /** Virement de joueur à joueur. Tout ou rien. */
    public static synchronized boolean transfer(UUID from, UUID to, long amount, String reason) {
        // A self-transfer is refused so that a read-then-write on a single entry cannot create or
        // destroy money.
        if (amount <= 0 || from.equals(to)) return false;
        long fb = balance(from);
        if (fb < amount) return false;
        long tb = balance(to);
        balances.put(from, fb - amount);
        // tb was read before from was debited, which only matters because from differs from to
        // (checked above). The credit saturates, so the event below rereads balance(to) rather
        // than computing tb + amount.
        balances.put(to, safeAdd(tb, amount));
        dirty = true;
        log("VIREMENT", from, to, amount, reason);
        DynastyEvents.BALANCE_CHANGED.invoker().onBalanceChanged(from, fb, fb - amount, reason);
        DynastyEvents.BALANCE_CHANGED.invoker().onBalanceChanged(to, tb, balance(to), reason);
        return true;
    }

    /** Fixe le solde exact d'un compte. */
    public static synchronized void set(UUID player, long amount, String reason) {
        long before = balance(player);
        // Negative targets are clamped to 0, and the log records the clamped value with the
        // previous balance.
        long after = Math.max(0, amount);
        balances.put(player, after);
        dirty = true;
        log("DEFINI", null, player, after, reason + " (avant : " + before + ")");
        DynastyEvents.BALANCE_CHANGED.invoker().onBalanceChanged(player, before, after, reason);
    }

    // ------------------------------------------------------------- lecture

    /** Les plus grosses bourses, par solde décroissant. */
    public static synchronized List<Map.Entry<UUID, Long>> top(int n) {
        List<Map.Entry<UUID, Long>> all = new ArrayList<>(balances.entrySet());
        all.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        // The copy detaches the result from the sorted list; the entries themselves are still the
        // map's own.
        return new ArrayList<>(all.subList(0, Math.min(n, all.size())));
    }

    /** Total de la masse monétaire. */
    public static synchronized long totalSupply() {
        long total = 0;
        // Saturates like deposits do, so the total can't wrap negative.
        for (long b : balances.values()) total = safeAdd(total, b);
        return total;
    }

    // ------------------------------------------------------------ journal

    /** Écrit une ligne au journal commun ; SolarBank y note ses opérations (types « SC-… »). */
    static void journal(String type, UUID from, UUID to, long amount, String reason) { log(type, from, to, amount, reason); }

    private static void log(String type, UUID from, UUID to, long amount, String reason) {
        // This runs inside the caller's lock, so log lines follow the order of operations; nameOf
        // re-enters the same monitor.
        if (!CurrencyConfig.journal || logFile == null) return;
        String line = LocalDateTime.now().format(LOG_FMT)
                + " | " + type
                + " | " + (from == null ? "-" : nameOf(from))
                + " -> " + (to == null ? "-" : nameOf(to))
                + " | " + amount
                + " | " + (reason == null ? "" : reason)
                + System.lineSeparator();
        try {
            Files.createDirectories(logFile.getParent());
            Files.writeString(logFile, line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            // Le journal ne doit JAMAIS faire échouer l'opération bancaire.
            LOGGER.warn("[DCSalary] Écriture du journal de la banque impossible : {}", e.getMessage());
        }
    }

    /** Les dernières lignes du journal, filtrées sur un joueur si un nom est donné. */
    public static synchronized List<String> lastLogLines(String playerName, int n) {
        List<String> out = new ArrayList<>();
        if (logFile == null || !Files.exists(logFile)) return out;
        try {
            List<String> all = Files.readAllLines(logFile, StandardCharsets.UTF_8);
            for (int i = all.size() - 1; i >= 0 && out.size() < n; i--) {
                String l = all.get(i);
                // The spaces around the name match the " name -> " and "-> name |" fields written
                // by log(). Lines are collected newest first, up to n.
                if (playerName == null || l.toLowerCase().contains(" " + playerName.toLowerCase() + " ")) {
                    out.add(l);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[DCSalary] Lecture du journal impossible : {}", e.getMessage());
        }
        return out;
    }

    // ------------------------------------------------------------- détail

    /** Addition qui sature à Long.MAX_VALUE plutôt que de déborder. */
    private static long safeAdd(long a, long b) {
        long s = a + b;
        // Débordement si a et b ont le même signe et que le résultat en a changé.
        if (((a ^ s) & (b ^ s)) < 0) return Long.MAX_VALUE;
        return s;
    }

    /** Copie des soldes. */
    static synchronized Map<UUID, Long> snapshot() {
        // Callers get a copy, so iterating it needs no lock and cannot change the bank.
        return new HashMap<>(balances);
    }
}
