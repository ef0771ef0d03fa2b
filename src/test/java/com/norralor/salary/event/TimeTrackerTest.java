/*
 * Drives one shared ConsoleHost through in-game days with a 15-day bonus of 2, a 365-day month and
 * a pay window from 02h to 08h. The first test checks the bonus and the bound on catching up after
 * a long jump. The second sets the overworld clock directly and asks InGameTimeTracker whether pay
 * is open.
 */
package com.norralor.salary.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1937;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prime de quinzaine, rattrapage borné à 31 jours, créneau de paie qui traverse minuit (02h00–08h00). */
class TimeTrackerTest {

    @TempDir
    static Path dir;
    static ConsoleHost h;

    @BeforeAll
    static void demarrer() throws Exception {
        Path metiers = dir.resolve("config/norralor_salary/metiers.json");
        Files.createDirectories(metiers.getParent());
        Files.writeString(metiers, "{\"reglages\":{\"heure_debut_paie\":2,\"heure_fin_paie\":8,\"jours_par_mois\":365,"
                + "\"bonus_tous_les_jours\":15,\"bonus_montant\":2,\"jours_presence_fixe_complet\":365},\"metiers\":[]}");
        h = new ConsoleHost(dir);
        h.start();
    }

    @Test
    void primeDeQuinzaineEtRattrapage() {
        // 24000 ticks make a day, so 336000 is 14 days, and the two further one-day steps bring
        // exactly one bonus.
        List<String> out = h.run("join Alice", "tick 1", "time 336000", "time 24000", "time 24000");
        assertEquals(List.of("[Alice] ✦ Prime : +2 MoonCoins"), out);
        // Saut de 100 jours (jours 16 à 116) : seuls les 31 derniers comptent, dont les primes des jours 90 et 105.
        out = h.run("time 2400000", "/salary info Alice");
        // 2400000 ticks are 100 days, yet only two bonuses come out and presence reads 48, so the
        // catch-up covers neither the whole gap for bonuses nor the whole gap for presence.
        assertEquals(2, out.stream().filter(l -> l.startsWith("[Alice] ✦ Prime")).count(), out.toString());
        assertTrue(out.contains("[console] Présence ce mois-ci : 48/365 jours (fixe complet à 365 jours, sinon au prorata)"), out.toString());
    }

    @Test
    void creneauQuiTraverseMinuit() {
        var monde = h.server().method_3847(class_1937.field_25179);
        // With hour 6 at tick 0, 02h is tick 20000 and 08h is tick 2000. The window opens at
        // 20000, stays open across the wrap from 23999 to 0 and closes at 2000, while 12000 (18h)
        // is outside. Adding 24000 × 3 places each tick on day 3.
        long[] ticks = {19999, 20000, 23999, 0, 1999, 2000, 12000};
        boolean[] attendu = {false, true, true, true, true, false, false};
        for (int i = 0; i < ticks.length; i++) {
            monde.method_29959(24000 * 3 + ticks[i]);
            assertEquals(attendu[i], InGameTimeTracker.isPayPeriod(h.server()), "tick " + ticks[i]);
        }
    }
}
