/*
 * Checks that the server sends the salary packet every 40 ticks and that the client side fills
 * ClientSalaryCache.INSTANCE with the job name, balance and currency symbol. The name goes back to
 * null once the player has no job.
 */
package com.norralor.salary.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norralor.salary.client.ClientSalaryCache;

import host.ConsoleHost;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le paquet salaire part toutes les 40 ticks, est décodé côté client et remplit le cache ; sans métier → null. */
class SalaryPacketTest {

    @Test
    void paquetToutesLes40Ticks(@TempDir Path dir) throws Exception {
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        ClientSalaryCache cache = ClientSalaryCache.INSTANCE;
        // After 39 ticks nothing has been sent, so the cache still has no job name. The 40th tick
        // sends it.
        h.run("join Alice", "/salary set Alice fermier", "/banque admin donner Alice 12", "tick 39");
        assertNull(cache.jobDisplayName);
        h.run("tick 1");
        assertEquals("Fermier", cache.jobDisplayName);
        assertEquals(12, cache.balance);
        assertEquals(2, cache.payStatus);
        // After a reset, the next packet carries no job, which clears the name but keeps the
        // symbol.
        h.run("/salary reset Alice", "tick 40");
        assertNull(cache.jobDisplayName);
        assertEquals("☾", cache.symbol);
        h.stop();
    }
}
