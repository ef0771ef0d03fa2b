/*
 * Checks the loan arithmetic of Loan on hand-built loans, then the loading of prets.json through a
 * ConsoleHost started on a temporary folder. The second test drives the host with scripted
 * commands and compares the printed lines. It then queries LoanConfig directly, so it relies on
 * the host's start having loaded the file into LoanConfig's static state. A last reload of a
 * broken file shows that the previous settings survive.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Calculs de Loan ; lecture de prets.json et recherche des caisses. */
class LoanRulesTest {

    /**
     * Sets the public fields directly, so each test loan starts with exactly the remaining amount,
     * monthly payment and arrears given.
     */
    static Loan pret(long restant, long mensualite, long enRetard) {
        Loan l = new Loan();
        l.restant = restant;
        l.mensualite = mensualite;
        l.enRetard = enRetard;
        return l;
    }

    @Test
    void calculsDuPret() {
        // Worked numbers: 10 % of 50 is 5. 10 % of 1 is 0.1, yet the penalty is 1, and 20 % of
        // 1001 is 200.2, yet the minimum capital is 201, so fractions are pushed up. 1000 over 75
        // is 13.33, counted as 14 monthly payments.
        assertEquals(5, Loan.penalite(50, 10));
        assertEquals(1, Loan.penalite(1, 10));
        assertEquals(201, Loan.capitalMinimum(1001, 20));
        assertEquals(0, Loan.capitalMinimum(1001, 0));
        assertEquals(14, Loan.nombreMensualites(1000, 75));
        // The amount due is 70, not the monthly 100: the 120 still owed minus the 50 already
        // overdue.
        assertEquals(70, pret(120, 100, 50).echeance());

        Loan l = pret(120, 100, 50);
        Loan.Prelevement p = l.prelever(124, 10);      // 50 + 5 + 70 = 125 : rien n'est pris
        // A failed debit moves this month's 70 into arrears (50 + 70 = 120), counts one late month
        // and leaves the remaining 120 untouched.
        assertEquals(List.of(false, 125L, 120L, 1, 0L), List.of(p.paye(), p.total(), l.enRetard, l.moisEnRetard, l.restant - 120));
        p = l.prelever(133, 10);                        // 120 + 12 de pénalité, reste 0
        // The second debit covers the 120 in arrears plus a 10 % penalty of 12. 133 is at least
        // the 132 asked, so it goes through and clears both the debt and the arrears.
        assertEquals(List.of(true, 132L, 0L, 12L, 0L), List.of(p.paye(), p.total(), l.restant, l.penalitesPayees, l.enRetard));

        l = pret(300, 100, 100);
        // An early repayment returns 0 while arrears are open. Settling them costs 100 plus 10 of
        // penalty, after which a 500 repayment is cut to the 200 left.
        assertEquals(0, l.rembourserAvance(50));
        assertEquals(110, l.reglerRetard(10));
        assertEquals(List.of(200L, 0L, 10L), List.of(l.restant, l.enRetard, l.penalitesPayees));
        assertEquals(200, l.rembourserAvance(500));
        assertTrue(l.solde());
    }

    @Test
    void lectureDePretsJsonEtCaisses(@TempDir Path dir) throws Exception {
        // The file sits under config/norralor_salary in the temporary folder, where the host looks
        // when it starts.
        Path f = dir.resolve("config/norralor_salary/prets.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\"capital_minimum_pourcent\":0,\"caisse_par_defaut\":\"nulle\",\"caisses\":{"
                + "\"a\":{\"nom\":\"X\"},\"B\":{\"ville\":\"Château-Neuf\",\"uuid\":\"zz\",\"fonds\":500},"
                + "\"c\":{\"ville\":\"Nord\"}},\"offres\":[{\"montant\":333}]}");
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        List<String> out = h.run("/salary recharger", "join Ana", "meta Ana ville chateau_neuf", "Ana /banque pret offres",
                "Ana /banque caisse emprunter 200 capital 0 remboursement 50", "Ana /banque pret confirmer");
        // Each problem in the file is reported, but loading goes on. Caisse a, which has no ville,
        // is dropped. B is filed under lower-case b, and its bad uuid leads to a lookup by name.
        // The unknown default is reported.
        assertTrue(out.contains("[console]   • prets.json : la caisse « a » n'a pas de « ville », ignorée."), out.toString());
        assertTrue(out.contains("[console]   • prets.json : uuid invalide pour la caisse « b », recherche par nom."), out.toString());
        assertTrue(out.contains("[console]   • prets.json : caisse_par_defaut « nulle » inconnue."), out.toString());
        // With capital_minimum_pourcent at 0, the 333 offer asks no capital. Ana's meta ville
        // chateau_neuf reaches the caisse whose ville is Château-Neuf, so this match tolerates
        // case, the accent and the underscore.
        assertTrue(out.contains("[Ana]   Prêt de 333 : 333 ☾, capital 0 ☾  [50/mois] [100/mois]"), out.toString());
        assertTrue(out.contains("[Ana] [Banque] Prêt accordé par la Caisse b : 200 ☾ versés sur ton compte. Solde : 200 ☾"), out.toString());

        // Lookup accepts the id in another case, the town name written differently, and caisse c,
        // written like the displayed name Caisse b in the earlier message. The dropped a is not
        // found.
        assertEquals("b", LoanConfig.caisse("B").id());
        assertEquals("b", LoanConfig.caisse("CHÂTEAU neuf").id());
        assertEquals("c", LoanConfig.caisse("caisse c").id());
        assertNull(LoanConfig.caisse("a"));

        Files.writeString(f, "{ illisible");
        out = h.run("/salary recharger");
        // An unreadable file only triggers a warning: the caisses b and c, in that order, and the
        // 0 % minimum from the previous load remain.
        assertTrue(out.get(1).startsWith("[console]   • prets.json illisible, réglages précédents conservés"), out.toString());
        assertEquals(List.of("b", "c"), List.copyOf(LoanConfig.caisses.keySet()));
        assertEquals(0, LoanConfig.capitalMinimumPourcent);
        h.stop();
    }
}
