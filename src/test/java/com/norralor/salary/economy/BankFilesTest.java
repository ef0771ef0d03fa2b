/*
 * Checks the bank's world files. Balances written before start are loaded, economie.csv gets one
 * row per day, and changes reach the files on the 100-tick save and on stop. Damaged files are
 * copied aside under an .illisible- suffix. The same ConsoleHost is started twice on one folder,
 * standing for two worlds in one session.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fichiers du monde : relus au démarrage, gardés de côté s'ils sont illisibles, sauvés toutes les 100 ticks et à l'arrêt ; economie.csv, un relevé par jour. */
class BankFilesTest {

    @Test
    void fichiersRelusSauvesEtReleveQuotidien(@TempDir Path dir) throws Exception {
        Path w = Files.createDirectories(dir.resolve("world/norralor_salary"));
        String dora = "6a1ee1bd-0000-4000-8000-000000000001";
        Files.writeString(w.resolve("banque.json"), "{\"comptes\":{\"" + dora + "\":{\"solde\":40,\"nom\":\"Dora\"}}}");
        Files.writeString(w.resolve("solaire.json"), "{\"comptes\":{\"" + dora + "\":7}}");
        // The 2020-01-02 row is malformed and left out of the report. 800 → 1000 gives the +25,0 %
        // asserted below.
        Files.writeString(w.resolve("economie.csv"), "date;moonCoins_joueurs;moonCoins_caisses;solarCoins;total_en_moonCoins;comptes\n"
                + "2020-01-01;800;0;0;800;2\n2020-01-02;x;;\n2020-01-03;1000;0;0;1000;2\n");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        List<String> csv = Files.readAllLines(w.resolve("economie.csv"));
        // Start appends today's row after the header and three old rows: 40 ☾ for players, 0 in
        // cash boxes, 7 ✦, total 40, 1 account.
        assertEquals(5, csv.size(), csv.toString());
        assertTrue(csv.get(4).endsWith(";40;0;7;40;1"), csv.toString());

        List<String> out = h.run("/banque admin voir Dora", "/banque admin economie", "/banque admin donner Dora 5",
                "/banque admin donner Dora 3 sc", "tick 1300");
        BankCommandsTest.has(out, "[console] [Banque] Dora : 40 ☾ · 7 ✦", "[console]    2020-01-03 : 1000 ☾  +25,0 %");
        // Today's 40 against 1000 is −96 %, and over the whole period 800 → 40 is −95 %.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[console]    \\d{4}-.* : 40 ☾  -96,0 %")), out.toString());
        assertTrue(out.contains("[console]   Sur la période : -95,0 % (au-delà de +20 % par semaine sans nouveaux joueurs : trop d'argent créé)"), out.toString());
        // 1300 ticks still leave one row per day, and the saved files carry 40 + 5 ☾ and 7 + 3 ✦.
        assertEquals(5, Files.readAllLines(w.resolve("economie.csv")).size());
        assertTrue(Files.readString(w.resolve("banque.json")).contains("\"solde\": 45"));
        assertTrue(Files.readString(w.resolve("solaire.json")).contains(": 10"));

        h.run("/banque admin definir Dora 2", "/banque admin definir Dora 1 sc");
        // definir has changed only memory so far; the write comes with the stop after tick 30.
        assertFalse(Files.readString(w.resolve("banque.json")).contains("\"solde\": 2"));
        h.run("tick 30");
        h.stop();
        assertTrue(Files.readString(w.resolve("banque.json")).contains("\"solde\": 2,"));
        assertTrue(Files.readString(w.resolve("solaire.json")).contains("\"" + dora + "\": 1"));

        // Second monde de la session, fichiers abîmés : gardés de côté, et la sauvegarde repart aux 100 ticks.
        String alice = class_1657.offlineUuid("Alice").toString();
        // Each file holds one bad value: Dora without solde, a non-UUID key, a loan with only
        // montant, and a player file whose totalBalance is a string.
        Map<Path, String> damaged = Map.of(
                w.resolve("banque.json"), "{\"comptes\":{\"" + dora + "\":{\"nom\":\"Dora\"},\"" + alice + "\":{\"solde\":900}}}",
                w.resolve("solaire.json"), "{\"comptes\":{\"pas-un-uuid\":3,\"" + alice + "\":9}}",
                w.resolve("prets.json"), "{\"prets\":{\"" + dora + "\":{\"montant\":5}}}",
                Files.createDirectories(w.resolve("players")).resolve(alice + ".json"), "{\"jobId\":\"fermier\",\"totalBalance\":\"x\"}");
        for (Map.Entry<Path, String> e : damaged.entrySet()) Files.writeString(e.getKey(), e.getValue());
        // On restart the save count begins again: after 99 ticks banque.json lacks Alice, and the
        // 100th tick writes her.
        h.start();
        h.run("join Alice", "/banque admin donner Alice 5", "/banque admin donner Alice 2 sc", "/salary set Alice fermier", "tick 99");
        assertFalse(Files.readString(w.resolve("banque.json")).contains("Alice"));
        h.run("tick 1");
        assertTrue(Files.readString(w.resolve("banque.json")).contains("Alice"));
        h.stop();
        // Each damaged file has exactly one .illisible- copy, with the content written above, even
        // though later saves replaced the original.
        for (Map.Entry<Path, String> e : damaged.entrySet()) {
            List<Path> copies;
            try (var s = Files.list(e.getKey().getParent())) {
                copies = s.filter(f -> f.getFileName().toString().startsWith(e.getKey().getFileName() + ".illisible-")).toList();
            }
            assertEquals(1, copies.size(), e.getKey().toString());
            assertEquals(e.getValue(), Files.readString(copies.get(0)));
        }
    }
}
