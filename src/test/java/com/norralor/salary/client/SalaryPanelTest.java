/*
 * Rewrites metiers.json to turn off instant payment and reloads it. It then takes a player through
 * three panel snapshots: no job, an active job with a deferred payment and a solar balance, and a
 * long job name. Each snapshot follows 40 ticks.
 */
package com.norralor.salary.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le panneau suit le paquet : sans métier, paie différée en attente puis versée, nom de métier long coupé. */
class SalaryPanelTest {

    static void has(List<String> hud, String... lines) {
        for (String l : lines) assertTrue(hud.contains("[hud] " + l), l + " absent de " + hud);
    }

    @Test
    void panneauSansMetierAttenteDernierPaiementEtNomLong(@TempDir Path dir) throws Exception {
        ConsoleHost host = new ConsoleHost(dir);
        host.start();
        Path metiers = dir.resolve("config/norralor_salary/metiers.json");
        // The text replacement relies on the default file containing exactly
        // "\"paiement_instantane\": true". If that spacing changes, the test silently keeps
        // instant payment on.
        Files.writeString(metiers, Files.readString(metiers).replace("\"paiement_instantane\": true", "\"paiement_instantane\": false"));
        host.run("/salary recharger");
        has(host.run("join Alice", "tick 40", "hud"),
                "41,94 ✦ AUCUN MÉTIER", "89,107 INACTIF", "95,140 —", "77,162 Hors horaires", "95,173 Alice");
        // With payment deferred, the logged trigger shows as a pending "+1 ☾" rather than being
        // added to the balance. The 700 solar goes into the split amount and symbol lines.
        has(host.run("/salary set Alice enchanteur", "/salary logfor Alice JOUR_EXPLORATION 2",
                "/banque admin donner Alice 700 sc", "tick 40", "hud"),
                "89,107 ACTIF", "95,129 700 ", "119,129 ✦", "95,151 +1 ☾");
        // "time 2000" brings the snapshot into working hours ("En cours ✓"). By then the deferred
        // 1 ☾ has been paid into the balance, and the long job name is cut with an ellipsis.
        has(host.run("time 2000", "/salary set Alice bataillon_exploration", "tick 40", "hud"),
                "41,94 ✦ BATAILLON D'EX…", "83,118 1 ☾", "95,140 +1 ☾", "95,151 —", "77,162 En cours ✓");
        host.stop();
    }
}
