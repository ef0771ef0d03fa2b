/*
 * Checks metiers.json on one host. At start, the fusions move a stored player of a removed job to
 * the new one and pay the month-end arrears held in the player's file. A reload lists every
 * problem found and moves connected players through the fusions, firing JOB_CHANGED. A broken file
 * keeps the previous jobs, and hourToTick is checked on its own.
 */
package com.norralor.salary.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.api.DynastyEvents;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** metiers.json : validation au rechargement, fusions au chargement et au rechargement, heures de paie. */
class SalaryConfigTest {

    @Test
    void validationEtFusions(@TempDir Path dir) throws Exception {
        Path metiers = dir.resolve("config/norralor_salary/metiers.json");
        Files.createDirectories(metiers.getParent());
        Files.writeString(metiers, "{\"fusions\":{\"ancien\":\"bataillon\",\"mineur\":\"bataillon\"},"
                + "\"metiers\":[{\"id\":\"mineur\"},{\"id\":\"bataillon\",\"nom\":\"Bataillon\"}]}");
        // Fichier joueur d'un métier disparu, avec un arriéré de fin de mois.
        Path zoe = dir.resolve("world/norralor_salary/players/" + class_1657.offlineUuid("Zoe") + ".json");
        Files.createDirectories(zoe.getParent());
        // Zoe is saved under ancien with 7 pending for month end. ancien is fused into bataillon,
        // and joining pays her the 7.
        Files.writeString(zoe, "{\"jobId\":\"ancien\",\"pendingMonthly\":7}");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        List<String> changes = new ArrayList<>();
        // Registered after start, so it records the changes made by the join and by the reload as
        // old>new.
        DynastyEvents.JOB_CHANGED.register((u, o, n) -> changes.add(o + ">" + n));

        List<String> out = h.run("join Zoe", "/salary info Zoe", "join Yann", "/salary set Yann mineur");
        assertTrue(out.contains("[Zoe] ✦ Salaire : +7 ☾  (solde : 7 ☾)"), out.toString());
        assertTrue(out.contains("[console] Métier : Bataillon"), out.toString());

        // Six problems: 0 days per month is outside 1–365 and replaced by 30. Métier is
        // lower-cased before the check and still fails on its accent. FOO is an unknown trigger. A
        // threshold of 0 is raised to 1. Bataillon collides with bataillon. x points at a job that
        // does not exist. Only bataillon stays active, so Yann's mineur goes through the fusion.
        Files.writeString(metiers, "{\"reglages\":{\"jours_par_mois\":0},\"fusions\":{\"mineur\":\"bataillon\",\"x\":\"nulle\"},"
                + "\"metiers\":[{\"id\":\"Métier\"},{\"id\":\"bataillon\",\"nom\":\"Bataillon\",\"regles\":["
                + "{\"declencheur\":\"FOO\"},{\"declencheur\":\"MISSION\",\"seuil\":0}]},{\"id\":\"Bataillon\"}]}");
        out = h.run("/salary recharger", "Yann /salary info");
        assertEquals(List.of("[console] metiers.json rechargé avec 6 problème(s) — 1 métiers actifs :",
                "[console]   • réglages : \"jours_par_mois\" = 0 hors limites (1–365), 30 utilisé",
                "[console]   • métier \"métier\" : l'id ne doit contenir que a-z, 0-9, _ ou - (sans accent)",
                "[console]   • métier \"bataillon\", règle n°1 : déclencheur inconnu \"FOO\" (règle ignorée)",
                "[console]   • métier \"bataillon\", règle n°2 : \"seuil\" = 0 hors limites (1–1000000), 1 utilisé",
                "[console]   • métier \"bataillon\" en double : le second est ignoré",
                "[console]   • fusions : \"x\" → \"nulle\" : ce métier n'existe pas",
                "[console]   Fusions : 1 joueur(s) connecté(s) passé(s) à leur nouveau métier."), out.subList(0, 8));
        assertTrue(out.contains("[Yann] Métier : Bataillon"), out.toString());
        assertTrue(changes.containsAll(List.of("ancien>bataillon", "mineur>bataillon")), changes.toString());

        Files.writeString(metiers, "{\"metiers\":[");
        out = h.run("/salary recharger", "/salary taux bataillon");
        // The unreadable file keeps the last good jobs: bataillon's MISSION rule, which gives no
        // amount, still pays 0 per mission.
        assertTrue(out.get(1).startsWith("[console]   • metiers.json illisible"), out.toString());
        assertTrue(out.contains("[console]   • 0 ☾ par mission accomplie"), out.toString());
        h.stop();
    }

    @Test
    void heureVersTick() {
        // Hour 6 is tick 0, and each hour adds 1000, wrapping at 24000: 8h gives 2000, midnight (6
        // hours before) gives 18000, and 5h gives 23000.
        assertEquals(2000, SalaryConfig.hourToTick(8));
        assertEquals(0, SalaryConfig.hourToTick(6));
        assertEquals(18000, SalaryConfig.hourToTick(0));
        assertEquals(23000, SalaryConfig.hourToTick(5));
    }
}
