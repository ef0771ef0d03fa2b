/*
 * Starts a ConsoleHost with a custom monnaie.json, then rewrites the file and runs /salary
 * recharger. It checks that the settings are read, that out-of-range values are bounded, and that
 * an unreadable file keeps the previous settings.
 */
package com.norralor.salary.economy;

import static com.norralor.salary.economy.BankCommandsTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** monnaie.json : clés solaires et de change lues, valeurs bornées au rechargement, fichier illisible sans effet. */
class CurrencyTest {

    @Test
    void reglagesLusBornesEtConserves(@TempDir Path dir) throws Exception {
        Path f = Files.createDirectories(dir.resolve("config/norralor_salary")).resolve("monnaie.json");
        Files.writeString(f, "{\"nom_pluriel_solaire\": \"Solaris\", \"symbole_solaire\": \"☼\", \"taux_de_change\": 10,"
                + " \"frais_de_change_pourcent\": 2.5, \"change_actif\": false, \"pieces_physiques\": false}");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        // At rate 10 with 2.5 % fees, 10.25 SolarCoins per MoonCoin are shown as 11. With
        // change_actif and pieces_physiques false, the trade and the withdrawal are refused, but
        // the rate summary still shows.
        has(h.run("join Alice", "Alice /banque moneytrade", "Alice /banque moneytrade mc 1", "Alice /banque retirer 1",
                        "tooltip norralor_salary:solarcoin"),
                "[Alice] [Banque] Taux : 1 MoonCoin = 10 Solaris · frais de change : 2.5 %",
                "[Alice]   /banque moneytrade sc <montant> : Solaris → MoonCoins (11 pour 1, frais compris)",
                "[Alice] [Banque] Le change est fermé pour le moment.", "[Alice] [Banque] Les pièces sont désactivées sur ce serveur.",
                "[tooltip] 10 Solaris = 1 MoonCoin (/banque moneytrade)");

        // Rate 0, negative fees and a negative start balance: Bob starts at 0 ☾ and the rate shows
        // 1 with no fee part. Solaris, absent from this file, keeps its earlier value.
        Files.writeString(f, "{\"taux_de_change\": 0, \"frais_de_change_pourcent\": -3, \"solde_de_depart\": -5}");
        has(h.run("/salary recharger", "join Bob", "Bob /banque", "Bob /banque moneytrade"),
                "[Bob] [Banque] MoonCoin : 0 ☾", "[Bob] [Banque] Taux : 1 MoonCoin = 1 Solaris");

        // Frais de 7 % : 5 ☾ valent 500 ✦ bruts, 465 nets (l'arrondi flottant en donnait 464).
        Files.writeString(f, "{\"taux_de_change\": 100, \"frais_de_change_pourcent\": 7, \"change_actif\": true}");
        // The ☼ symbol from the first file still applies after this reload.
        has(h.run("/salary recharger", "/banque admin donner Alice 5", "Alice /banque moneytrade mc 5"),
                "[Alice] [Banque] Change : 5 ☾ → 465 ☼");

        // On truncated JSON the reload reports the problem on the console, and the 100 / 7 %
        // settings stay.
        Files.writeString(f, "{ \"nom\": ");
        List<String> out = h.run("/salary recharger", "Alice /banque moneytrade");
        has(out, "[Alice] [Banque] Taux : 1 MoonCoin = 100 Solaris · frais de change : 7 %");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console]   • monnaie.json illisible, réglages précédents conservés")), out.toString());
        h.stop();
    }
}
