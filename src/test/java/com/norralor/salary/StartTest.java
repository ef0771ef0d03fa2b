/*
 * Starts a ConsoleHost in a temporary folder and checks that all five config files exist once the
 * server is up. It then joins a player, sets a job and a balance, runs 40 ticks and checks the
 * panel lines.
 */
package com.norralor.salary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le mod se charge par fabric.mod.json, le serveur démarre, les fichiers de config sont écrits, le panneau suit le paquet. */
class StartTest {

    @Test
    void demarrageEcritLesConfigsEtLePanneauSuitLePaquet(@TempDir Path dir) throws Exception {
        ConsoleHost host = new ConsoleHost(dir);
        host.start();
        for (String f : List.of("metiers.json", "monnaie.json", "prets.json", "cosmetiques.json", "races.json")) {
            assertTrue(Files.isRegularFile(dir.resolve("config/norralor_salary").resolve(f)), f);
        }
        // Running 40 ticks before "hud" lets the state reach the panel before it is dumped.
        List<String> hud = host.run("join Alice", "/salary set Alice fermier", "/banque admin donner Alice 250",
                "tick 40", "hud");
        // Each expected line is matched exactly, position prefix included, so moving or renaming a
        // label breaks these assertions.
        assertTrue(hud.contains("[hud] 41,94 ✦ FERMIER"), hud.toString());
        assertTrue(hud.contains("[hud] 83,118 250 ☾"), hud.toString());
        assertTrue(hud.contains("[hud] 77,162 Instantanée"), hud.toString());
        host.stop();
    }
}
