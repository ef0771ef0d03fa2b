/*
 * Runs without Hidden Realm loaded and checks the fallback currency. giveCoins hands out gold
 * nuggets in stacks of 64, while countCoins still reports 0. It then checks the moonblessed id
 * list and that bridge kills pay a bataillon_exploration player.
 */
package com.norralor.salary.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.NorraLorSalaryMod;

import host.ConsoleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sans Hidden Realm : pépites d'or en piles, ligne d'état ; le pont compte les kills moonblessed en JOUR_EXPLORATION. */
class HiddenRealmTest {

    @Test
    void secoursEnPepitesEtKillsMoonblessed(@TempDir Path dir) throws Exception {
        ConsoleHost host = new ConsoleHost(dir);
        host.start();
        host.run("join Alice", "/salary set Alice bataillon_exploration");
        class_3222 alice = host.server().method_3760().method_14566("Alice");

        assertFalse(HiddenRealmCompat.isLoaded());
        assertEquals("Hidden Realm: ABSENT | Monnaie: minecraft:gold_nugget (secours)", HiddenRealmCompat.statusSummary());
        // 150 nuggets split into slots of 64, 64 and 22.
        HiddenRealmCompat.giveCoins(alice, 150);
        assertEquals(List.of("[inv] Alice : 0=64 minecraft:gold_nugget 1=64 minecraft:gold_nugget 2=22 minecraft:gold_nugget"),
                host.run("inv Alice"));
        // countCoins returns 0 even though nuggets sit in the inventory.
        assertEquals(0, HiddenRealmCompat.countCoins(alice));

        for (String id : List.of("hiddenrealm:moonblessed_zombie", "hiddenrealm:ikiryo", "hiddenrealm:silent_one"))
            assertTrue(HiddenRealmEventBridge.isMoonblessedEntity(id), id);
        // A vanilla zombie id is rejected, so only the listed hiddenrealm ids count.
        assertFalse(HiddenRealmEventBridge.isMoonblessedEntity("minecraft:zombie"));
        HiddenRealmEventBridge bridge = new HiddenRealmEventBridge(NorraLorSalaryMod.SALARY_MANAGER);
        // Each call records the kill for Alice, who was set to bataillon_exploration above.
        bridge.onMoonblessedKilled(alice);
        bridge.onMoonblessedKilled(alice);
        // After two kills, the balance and the lifetime earnings both read 1 ☾.
        assertEquals(List.of("[console] Alice — solde : 1 ☾ (salaires gagnés depuis le début : 1 ☾)"),
                host.run("/salary balance Alice"));
        host.stop();
    }
}
