/*
 * Tests pay by trigger on one ConsoleHost shared by all methods and started once on a class-wide
 * temporary folder. The config has three jobs: a miner paid 5 per 3 ores, a fisher paid 2 per fish
 * with decorative blocks, and a cook paid 1 per meal. Each test uses its own players, so their
 * state does not mix, and the balance printed after each payment carries the running total. The
 * save test is ordered last because it stops the shared host.
 */
package com.norralor.salary.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.NorraLorSalaryMod;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Paie par déclencheur : minage, pêche (bloc déco), plats cuisinés ; seuils et reports ; sauvegarde à la sortie et à l'arrêt. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SalaryManagerTest {

    /**
     * Static so the folder lives for the whole class, since the host started in the BeforeAll
     * method keeps writing into it.
     */
    @TempDir
    static Path dir;
    static ConsoleHost h;

    @BeforeAll
    static void demarrer() throws Exception {
        Path metiers = dir.resolve("config/norralor_salary/metiers.json");
        Files.createDirectories(metiers.getParent());
        Files.writeString(metiers, "{\"metiers\":["
                + "{\"id\":\"mineur\",\"regles\":[{\"declencheur\":\"MINERAI_MINE\",\"seuil\":3,\"montant\":5}]},"
                + "{\"id\":\"pecheur\",\"regles\":[{\"declencheur\":\"POISSON_PECHE\",\"montant\":2,\"bloc_deco\":true}]},"
                + "{\"id\":\"cuisinier\",\"regles\":[{\"declencheur\":\"PLAT_CUISINE\",\"montant\":1}]}]}");
        h = new ConsoleHost(dir);
        h.start();
    }

    /**
     * Keeps only payment lines and decorative-block lines, dropping join messages and command
     * echoes.
     */
    static List<String> paies(List<String> out) {
        return out.stream().filter(l -> l.contains("Salaire") || l.contains("Bloc")).toList();
    }

    @Test
    void minageSeuilsEtReport() {
        // 2 minerais (la pierre ne compte pas) + 5 signalés = 7 : 2 paliers, 1 reporté ; puis 2 de plus = 3e palier.
        List<String> out = h.run("join Alice", "/salary set Alice mineur", "mine Alice stone", "mine Alice iron_ore",
                "mine Alice nether_gold_ore", "/salary logfor Alice MINERAI_MINE 5", "mine Alice coal_ore", "mine Alice ancient_debris");
        // Both thresholds reached with the signalled 5 come out as one +10 line, not two +5 lines.
        // ancient_debris counts as an ore, and 15 is the running balance.
        assertEquals(List.of("[Alice] ✦ Salaire : +10 ☾  (solde : 10 ☾)", "[Alice] ✦ Salaire : +5 ☾  (solde : 15 ☾)"), paies(out));
    }

    @Test
    void pecheEtBlocDeco() {
        List<String> out = h.run("join Bob", "/salary set Bob pecheur", "fish Bob cod 2", "fish Bob stick");
        List<String> p = paies(out);
        // Only the cod earn pay, 2 × 2 = 4. The stick adds no salary line, and the two block lines
        // come with single items in inventory slots 0 and 1.
        assertEquals(3, p.size(), out.toString());
        assertEquals("[Bob] ✦ Salaire : +4 ☾  (solde : 4 ☾)", p.get(0));
        assertTrue(p.get(1).startsWith("[Bob]   + Bloc décoratif : ") && p.get(2).startsWith("[Bob]   + Bloc décoratif : "), p.toString());
        String inv = h.run("inv Bob").get(0);
        assertTrue(inv.startsWith("[inv] Bob : 0=1 minecraft:") && inv.contains("1=1 minecraft:"), inv);
    }

    @Test
    void platsCuisines() {
        h.run("join Carl", "/salary set Carl cuisinier");
        // Fetches Carl's server player by name so the cooking hook can be called directly.
        var carl = h.server().method_3760().method_14566("Carl");
        // A stack of 3 cooked beef pays 3 × 1 = 3, while the raw beef pays nothing, as the balance
        // of 3 shows.
        for (String id : List.of("cooked_beef", "beef")) {
            NorraLorSalaryMod.FISHING.onMealCooked(carl, new class_1799(
                    class_7923.field_41178.method_17966(class_2960.method_60655("minecraft", id)).orElseThrow(), 3));
        }
        assertEquals(List.of("[console] Carl — solde : 3 ☾ (salaires gagnés depuis le début : 3 ☾)"), h.run("/salary balance Carl"));
    }

    /**
     * Given the highest order, this method runs after the others under JUnit's order-annotation
     * sorting, since it stops the host they share.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void sortieEtArretSauvegardent() throws Exception {
        Path joueurs = dir.resolve("world/norralor_salary/players");
        Path dan = joueurs.resolve(class_1657.offlineUuid("Dan") + ".json");
        Path eve = joueurs.resolve(class_1657.offlineUuid("Eve") + ".json");
        h.run("join Dan", "join Eve", "/salary set Dan mineur", "/salary set Eve mineur");
        // The files written when the jobs were set are deleted, so any file found afterwards was
        // written by the quit or the stop.
        Files.delete(dan);
        Files.delete(eve);
        // Dan's file comes back on quit. Eve is still online, so hers only comes back when the
        // server stops.
        h.run("quit Dan");
        assertTrue(Files.readString(dan).contains("\"jobId\": \"mineur\""));
        h.stop();
        assertTrue(Files.readString(eve).contains("\"jobId\": \"mineur\""));
    }
}
