/*
 * Calls Bank and SolarBank directly, without a host, after loading both from the temporary folder.
 * One test runs the same bounds through each BankCommands.Devise, the other checks how the shared
 * journal filters by name.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Règles de Bank et SolarBank (par les deux devises de /banque) et filtre du journal. */
class BankRulesTest {

    @TempDir static Path dir;

    @BeforeAll
    static void charger() {
        Bank.load(dir);
        SolarBank.load(dir);
    }

    @Test
    void bornesDesOperations() {
        // For each currency, zero deposits and withdrawals succeed, while negatives and amounts
        // above the balance fail. Transfers to oneself, of zero or beyond the balance are refused,
        // so the balance stays 10.
        for (BankCommands.Devise d : BankCommands.Devise.values()) {
            UUID a = UUID.randomUUID(), b = UUID.randomUUID();
            assertTrue(d.deposit(a, 0, "zéro"));
            assertFalse(d.deposit(a, -1, "négatif"));
            assertTrue(d.deposit(a, 10, "dépôt"));
            assertTrue(d.withdraw(a, 0, "zéro"));
            assertFalse(d.withdraw(a, -1, "négatif"));
            assertFalse(d.withdraw(a, 11, "trop"));
            assertFalse(d.transfer(a, a, 5, "soi"));
            assertFalse(d.transfer(a, b, 0, "zéro"));
            assertFalse(d.transfer(a, b, 11, "trop"));
            assertEquals(10, d.balance(a), d.name());
            // A transfer of 4 and a deposit of Long.MAX_VALUE onto MAX_VALUE − 1 both stop at
            // MAX_VALUE rather than wrapping, while the sender still loses 4 and ends at 6.
            d.set(b, Long.MAX_VALUE - 1, "presque plein");
            assertTrue(d.transfer(a, b, 4, "sature"));
            assertTrue(d.deposit(b, Long.MAX_VALUE, "sature"));
            assertEquals(Long.MAX_VALUE, d.balance(b), d.name());
            assertEquals(6, d.balance(a), d.name());
            // Setting a negative amount stores 0.
            d.set(a, -5, "négatif");
            assertEquals(0, d.balance(a), d.name());
        }
    }

    @Test
    void journalFiltreParNom() {
        UUID al = UUID.randomUUID(), alan = UUID.randomUUID();
        Bank.touch(al, "Al");
        Bank.touch(alan, "Alan");
        Bank.deposit(al, 1, "un");
        Bank.transfer(al, alan, 1, "vers Alan");
        SolarBank.deposit(al, 3, "trois");
        SolarBank.deposit(alan, 4, "quatre");
        // "AL" matches Al whatever the case: Al's SolarCoin credit, the transfer to Alan and Al's
        // credit, newest first. Alan's own SolarCoin deposit is not included.
        List<String> l = Bank.lastLogLines("AL", 10);
        assertEquals(3, l.size(), l.toString());
        assertTrue(l.get(0).endsWith("| SC-CREDIT | - -> Al | 3 | trois"), l.toString());
        assertTrue(l.get(2).endsWith("| CREDIT | - -> Al | 1 | un"), l.toString());
        // With null no name filter applies, and the limit of 2 caps the result.
        assertEquals(2, Bank.lastLogLines(null, 2).size());
    }
}
