/*
 * Follows one loan through in-game months on its own ConsoleHost, using time commands to move the
 * clock past month ends. It checks the single monthly deduction, arrears when the balance is short
 * while offline, and the payer, rembourser and mensualite commands. prets.json has only a coven
 * box with 5000 ☾, and with no actif key the loan still goes through.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prélèvements de fin de mois, retard, messages hors ligne, payer / rembourser / mensualité. */
class LoanMonthTest {

    static void has(List<String> out, String line) { assertTrue(out.contains(line), line + " dans " + out); }

    @Test
    void finDeMoisRetardEtRemboursement(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("config/norralor_salary/prets.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\"caisses\":{\"coven\":{\"ville\":\"MoonSisters Coven\",\"fonds\":5000}}}");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        // mois 0 : le prêt ; sa fin de mois (jour 29, 21h) ne prélève rien
        List<String> out = h.run("join Alice", "tick 1", "/banque admin donner Alice 100",
                "Alice /banque caisse emprunter 500 capital 100 remboursement 100", "Alice /banque pret confirmer",
                "time 711000");
        assertFalse(out.toString().contains("Mensualité de prêt"), out.toString());
        // mois 1 : prélevé une fois, même si l'heure repasse la fin du mois
        out = h.run("time 720000", "Alice /banque pret", "time -1000", "time 1000");
        // 500 − 100 leaves 400 to repay.
        has(out, "[Alice] §7[Banque] Mensualité de prêt prélevée : §6100 ☾§7. Reste à rembourser : §6400 ☾§7.");
        has(out, "[Alice]   Prochain prélèvement : 100 ☾ (dans 30 jours in-game, à 21h)");
        // time -1000 then 1000 cross the month end again, yet only one deduction message appears.
        assertTrue(out.stream().filter(l -> l.contains("Mensualité de prêt")).count() == 1, out.toString());
        // mois 2, hors ligne et sans le sou : retard, messages à la connexion
        out = h.run("/banque admin definir Alice 0", "quit Alice", "time 720000", "join Alice");
        // With 0 ☾ and offline, the 100 ☾ payment is missed; the 10 % penalty makes 110 owed,
        // announced again at the next join.
        has(out, "[Alice] §c[Banque] Solde insuffisant : ta mensualité de prêt (100 ☾) n'a pas été prélevée."
                + " Retard : 100 ☾ (1 mois), pénalité 10 %. Règle-le avec /banque pret payer.");
        has(out, "[Alice] [Banque] Tu as 110 ☾ de retard sur ton prêt (pénalité comprise). Règle-le avec /banque pret payer.");
        out = h.run("Alice /banque pret rembourser 10", "Alice /banque pret payer", "/banque admin definir Alice 1000",
                "Alice /banque pret payer", "Alice /banque pret mensualite 101", "Alice /banque pret mensualite 50",
                "Alice /banque pret", "Alice /banque pret rembourser tout", "/banque voir Alice");
        has(out, "[Alice] [Banque] Règle d'abord ton retard : /banque pret payer");
        // Index 1 expects the refused rembourser to have printed a single line.
        assertTrue(out.get(1).startsWith("[Alice] [Banque] Il te faut 110 ☾ pour régler ton retard"), out.get(1));
        // After 1000 ☾ arrive, payer clears the 110; the missed 100 counts toward the loan, so 500
        // − 100 − 100 = 300 remain.
        has(out, "[Alice] [Banque] Retard réglé : 110 ☾ (pénalité comprise).");
        has(out, "[Alice]   Reste à rembourser : 300 ☾");
        has(out, "[Alice] [Banque] Le remboursement doit être entre 50 ☾ et 100 ☾ par mois.");
        // 50 a month over 300 gives ≈ 6 months; 101 was above the 100 upper bound.
        has(out, "[Alice]   Reste à rembourser : 300 ☾ · mensualité 50 ☾ · encore ≈ 6 mois");
        // rembourser tout pays the remaining 300 at once and closes the loan.
        has(out, "[Alice] [Banque] Remboursement anticipé : 300 ☾");
        has(out, "[Alice] [Banque] Ton prêt est entièrement remboursé !");
        h.stop();
    }
}
