package com.norralor.salary.economy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suivi quotidien de l'économie : chaque jour, on note combien de MoonCoins
 * et de SolarCoins circulent, dans un fichier CSV.
 *
 * economie.csv, un relevé par jour :
 *   date;moonCoins_joueurs;moonCoins_caisses;solarCoins;total_en_moonCoins;comptes
 *
 * Un seul relevé par jour où le serveur a tourné. Pas de relevé de rattrapage
 * quand le serveur était éteint.
 */
public final class Economie {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Economie");
    /**
     * A "day" follows the Paris calendar, so the daily record rolls over at midnight Paris time
     * whatever the server's own zone.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private static final String ENTETE = "date;moonCoins_joueurs;moonCoins_caisses;solarCoins;total_en_moonCoins;comptes";

    /** Un relevé quotidien. Les montants sont en MoonCoins entiers. */
    public record Releve(String date, long moonJoueurs, long moonCaisses,
                         long solar, long totalEnMoon, int comptes) {

        String ligne() {
            return date + ";" + moonJoueurs + ";" + moonCaisses + ";"
                    + solar + ";" + totalEnMoon + ";" + comptes;
        }

        /**
         * Reads back a line made by ligne(). Fewer than six fields or a non-number throws, and
         * historique() skips that line.
         */
        static Releve lire(String l) {
            String[] p = l.split(";");
            return new Releve(p[0], Long.parseLong(p[1]), Long.parseLong(p[2]),
                    Long.parseLong(p[3]), Long.parseLong(p[4]), Integer.parseInt(p[5]));
        }
    }

    private static Path file;

    /** Dernière date écrite, pour ne pas écrire deux fois le même jour. */
    private static String dernierJour = "";

    private Economie() {}

    public static void start(Path worldDir) {
        file = worldDir.resolve("norralor_salary").resolve("economie.csv");
        // Reset before reading the file, so a new world directory never inherits the date of the
        // previous one.
        dernierJour = "";
        // Only the most recent record is needed to know whether today is already written.
        List<Releve> l = historique(1);
        if (!l.isEmpty()) {
            // le dernier relevé écrit, on ne le réécrit pas le même jour
            dernierJour = l.get(0).date();
        }
        verifier(); // écrit le relevé du jour s'il n'est pas encore fait
    }

    /** Calcule l'état actuel de l'économie (pas d'écriture). */
    public static Releve maintenant() {
        long joueurs = 0, caisses = 0;
        int comptes = 0;
        for (Map.Entry<UUID, Long> e : Bank.snapshot().entrySet()) {
            // Accounts named like LoanConfig.Caisse.compte() are city funds. They go to
            // moonCaisses and are not counted in comptes.
            if (Bank.nameOf(e.getKey()).startsWith("Caisse de ")) {
                caisses += e.getValue();
            } else {
                joueurs += e.getValue();
                comptes++;
            }
        }
        long solar = SolarBank.totalSupply();
        // SolarCoins are converted by integer division, so the remainder is dropped: 25 solar at
        // 10 per MoonCoin adds 2. Math.max keeps a rate of 0 or below from dividing by zero.
        long total = joueurs + caisses + (solar / Math.max(1L, CurrencyConfig.solarPerMoon));

        return new Releve(
                LocalDate.now(PARIS).toString(),
                joueurs, caisses, solar, total, comptes);
    }

    /**
     * Écrit le relevé du jour si ce n'est pas encore fait.
     */
    public static void verifier() {
        // Before start() there is no path, so nothing is written.
        if (file == null) return;
        String jour = LocalDate.now(PARIS).toString();
        if (jour.equals(dernierJour)) return;
        // The day is marked before the write, so each day gets at most one write attempt.
        dernierJour = jour;
        try {
            Files.createDirectories(file.getParent());
            // Crée l'entête au tout premier relevé
            if (!Files.exists(file)) {
                // Written without APPEND, so this call creates the file with the header as its
                // first line.
                Files.writeString(file, ENTETE + System.lineSeparator(), StandardCharsets.UTF_8);
            }
            Files.writeString(file, maintenant().ligne() + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOGGER.warn("[DCSalary] economie.csv : écriture impossible ({})", e.getMessage());
        }
    }

    /**
     * Les N derniers relevés, du plus récent au plus ancien.
     */
    public static List<Releve> historique(int n) {
        List<Releve> out = new ArrayList<>();
        if (file == null || !Files.exists(file)) return out;
        try {
            List<String> lignes = Files.readAllLines(file, StandardCharsets.UTF_8);
            // Scans from the end and stops after n readable records. Skipped lines do not count
            // toward n, and n <= 0 gives an empty list.
            for (int i = lignes.size() - 1; i >= 1 && out.size() < n; i--) { // i=0 = entête
                try {
                    out.add(Releve.lire(lignes.get(i).trim()));
                } catch (Exception ignored) {
                    // ligne corrompue, on saute
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[DCSalary] economie.csv : lecture impossible ({})", e.getMessage());
        }
        return out;
    }
}
