package com.norralor.salary.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.economy.Bank;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Paie aux horaires : différé hors horaires, métier 24h/24, fin de mois (règles, fixe au prorata, hors ligne), paynow. */
class PayScheduleTest {

    @Test
    void paieAuxHorairesEtFinDeMois(@TempDir Path dir) throws Exception {
        Path metiers = dir.resolve("config/norralor_salary/metiers.json");
        Files.createDirectories(metiers.getParent());
        Files.writeString(metiers, "{\"reglages\":{\"paiement_instantane\":false,\"heure_debut_paie\":8,\"heure_fin_paie\":21,"
                + "\"jours_par_mois\":2,\"bonus_tous_les_jours\":0,\"fixe_sans_metier\":40,\"jours_presence_fixe_complet\":2},"
                + "\"metiers\":[{\"id\":\"mineur\",\"fixe_mensuel\":100,\"regles\":[{\"declencheur\":\"MINERAI_MINE\",\"montant\":5},"
                + "{\"declencheur\":\"MISSION\",\"montant\":7,\"paiement\":\"FIN_DE_MOIS\"}]},"
                + "{\"id\":\"garde\",\"payable_24h\":true,\"regles\":[{\"declencheur\":\"MISSION\",\"montant\":3}]}]}");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        // 06h00, avant la paie (08h00–21h00) ; Carl, sans métier, ne vient qu'un jour sur deux.
        List<String> out = h.run("join Alice", "join Bob", "join Carl", "tick 1", "/salary set Alice mineur",
                "/salary set Bob garde", "mine Alice iron_ore", "/salary logfor Alice MISSION", "/salary logfor Bob MISSION",
                "quit Carl", "time 2000");
        assertEquals(List.of("[Alice] ⏳ Salaire accumulé hors horaires : +5 ☾ (versé au début de la paie)",
                "[Alice] ✦ +7 ☾ en attente (fin de mois in-game)", "[Bob] ✦ Salaire : +3 ☾  (solde : 3 ☾)",
                "[all] ══════ ✦ JOUR DE PAIE ✦ ══════", "[Alice] ✦ Salaire : +5 ☾  (solde : 5 ☾)"),
                out.stream().filter(l -> l.contains("☾") || l.startsWith("[all]")).toList());
        // Fin du 2e jour à 21h00 : fixe complet + règle FIN_DE_MOIS pour Alice, moitié du fixe sans métier pour Carl.
        out = h.run("time 37000", "mine Alice coal_ore", "/salary paynow");
        assertTrue(out.contains("[Alice] ✦ Salaire mensuel versé : +107 ☾  (présence 2/2 jours)"), out.toString());
        assertTrue(out.contains("[Alice] ✦ Salaire : +5 ☾  (solde : 117 ☾)"), out.toString());
        assertEquals(20, Bank.balance(class_1657.offlineUuid("Carl")));
        assertEquals(3, Bank.balance(class_1657.offlineUuid("Bob")));
        h.stop();
    }
}
