/*
 * Starts one ConsoleHost for the whole class and registers a listener on each DynastyEvents event.
 * Each listener appends a readable line to the shared events list, and four players then join.
 * Each test clears events first and mostly works on its own player, so the tests do not depend on
 * each other's events. The assertions compare the exact event sequence produced by the public API
 * calls, as another mod would make them.
 */
package com.norralor.salary.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.economy.Bank;
import com.norralor.salary.job.SalaryTrigger;

import host.ConsoleHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les API appelées comme le ferait un autre mod, une fois le serveur démarré et les joueurs connectés. */
class ApiTest {
    @TempDir static Path dir;
    static ConsoleHost host;
    static final List<String> events = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = new ConsoleHost(dir);
        host.start();
        // In the event lines, "mc" marks the regular currency and "sc" the solar one. Each line
        // has the form "old>new reason".
        DynastyEvents.BALANCE_CHANGED.register((p, o, n, r) -> events.add("mc " + Bank.nameOf(p) + " " + o + ">" + n + " " + r));
        DynastyEvents.SOLAR_BALANCE_CHANGED.register((p, o, n, r) -> events.add("sc " + Bank.nameOf(p) + " " + o + ">" + n + " " + r));
        DynastyEvents.SALARY_PAID.register((p, a, s) -> events.add("paie " + Bank.nameOf(p) + " " + a + " " + s));
        DynastyEvents.JOB_CHANGED.register((p, o, n) -> events.add("metier " + o + ">" + n));
        DynastyEvents.RACES_CHANGED.register((p, o, n) -> events.add("races " + o + ">" + n));
        host.run("join Alice", "join Bob", "join Carl", "join Dan");
    }

    static class_3222 player(String name) { return host.server().method_3760().method_14566(name); }

    static UUID id(String name) { return player(name).method_5667(); }

    @Test
    void economieEtSolaireOperentEtPreviennent() {
        UUID a = id("Alice"), b = id("Bob");
        events.clear();
        // Alice starts at 0. After the 500 deposit, has(501) is false and withdrawing 501 fails,
        // leaving 500. Withdrawing 100 leaves 400. The 401 transfer fails, and the 150 one leaves
        // Alice 250 and Bob 150.
        assertTrue(DynastyEconomy.deposit(a, 500, "quiz"));
        assertFalse(DynastyEconomy.has(a, 501));
        assertFalse(DynastyEconomy.withdraw(a, 501, "lobby"));
        assertTrue(DynastyEconomy.withdraw(a, 100, "lobby"));
        assertFalse(DynastyEconomy.transfer(a, b, 401, "don"));
        assertTrue(DynastyEconomy.transfer(a, b, 150, "don"));
        // Solar runs the same way: 1000, minus 30 gives 970, and the 70 transfer leaves Alice 900
        // and Bob exactly 70.
        assertTrue(DynastySolar.deposit(a, 1000, "quiz"));
        assertFalse(DynastySolar.withdraw(a, 1001, "lobby"));
        assertTrue(DynastySolar.withdraw(a, 30, "lobby"));
        assertTrue(DynastySolar.transfer(a, b, 70, "don"));
        assertTrue(DynastySolar.has(b, 70) && !DynastySolar.has(b, 71));
        // Refused calls emit no event. A transfer emits two events, payer first and then payee.
        assertEquals(List.of("mc Alice 0>500 quiz", "mc Alice 500>400 lobby", "mc Alice 400>250 don", "mc Bob 0>150 don",
                "sc Alice 0>1000 quiz", "sc Alice 1000>970 lobby", "sc Alice 970>900 don", "sc Bob 0>70 don"), events);
        List<String> out = host.run("Alice /banque");
        // The bank command must show both balances: 250 ☾ for the regular currency and 900 ✦ for
        // solar.
        assertTrue(out.toString().contains("250 ☾") && out.toString().contains("900 ✦"), out.toString());
    }

    @Test
    void metiersEtDeclencheursPayes() {
        class_3222 carl = player("Carl");
        UUID c = carl.method_5667();
        events.clear();
        // An unknown job id is refused and emits no JOB_CHANGED event.
        assertFalse(DynastyJobs.setJob(c, "inconnu"));
        assertTrue(DynastyJobs.setJob(c, "bataillon_exploration"));
        assertEquals("Bataillon d'Exploration", DynastySalaryAPI.getJobName(c));
        assertFalse(DynastySalaryAPI.isBuilder(c));
        // bataillon_exploration does not pay CONSTRUCTION, so the call returns false.
        // JOUR_EXPLORATION is accepted, but the expected events show no payment for it.
        assertFalse(DynastySalaryAPI.recordEvent(carl, SalaryTrigger.CONSTRUCTION, 5));
        assertTrue(DynastySalaryAPI.recordEvent(carl, SalaryTrigger.JOUR_EXPLORATION, 1));
        assertTrue(DynastyJobs.setJob(c, "enchanteur"));
        // Under enchanteur, 1 + 3 = 4 units give a single payment of 2, which shows up as "mc Carl
        // 0>2" followed by "paie".
        assertTrue(DynastyJobs.recordEvent(carl, SalaryTrigger.JOUR_EXPLORATION, 1));
        assertTrue(DynastyJobs.recordEvent(carl, SalaryTrigger.JOUR_EXPLORATION, 3));
        assertTrue(DynastyJobs.setJob(c, "builders") && DynastySalaryAPI.isBuilder(c));
        // A null job clears it, and the change still fires as "builders>null".
        assertTrue(DynastyJobs.setJob(c, null));
        assertNull(DynastySalaryAPI.getJob(c));
        assertFalse(DynastyJobs.recordEvent(carl, SalaryTrigger.CONSTRUCTION, 1));
        assertEquals(List.of("metier null>bataillon_exploration", "metier bataillon_exploration>enchanteur",
                "mc Carl 0>2 salaire jour_exploration", "paie Carl 2 JOUR_EXPLORATION",
                "metier enchanteur>builders", "metier builders>null"), events);
    }

    @Test
    void racesToutOuRienEtEvenementSurChangement() {
        UUID d = id("Dan");
        events.clear();
        // Setting races is all or nothing. An unknown race is refused, "Humain" and "humain "
        // count as a duplicate, and three races are refused, so the list stays empty.
        assertFalse(DynastyRaces.setRaces(d, List.of("humain", "inconnue")));
        assertFalse(DynastyRaces.setRaces(d, List.of("Humain", "humain ")));
        assertFalse(DynastyRaces.setRaces(d, List.of("humain", "nain", "elfe")));
        assertEquals(List.of(), DynastyRaces.getRaces(d));
        assertTrue(DynastyRaces.setRaces(d, List.of("Elfe", "nain")));
        // The same set in a different case succeeds but fires no second event, because
        // RACES_CHANGED is only fired on a change.
        assertTrue(DynastyRaces.setRaces(d, List.of("elfe", "nain")));
        assertTrue(DynastyRaces.hasRace(d, "ELFE") && !DynastyRaces.hasRace(d, "humain"));
        assertEquals(List.of("races []>[elfe, nain]"), events);
    }

    @Test
    void permissionsDesCommandesDUnAutreMod() {
        // Two commands are registered on the live dispatcher, guarded by DynastyPermissions the
        // way another mod would guard them.
        var dispatcher = host.server().method_3734().method_9235();
        for (String n : List.of("jouer", "gerer")) {
            dispatcher.register(class_2170.method_9247(n)
                    .requires(n.equals("jouer") ? DynastyPermissions.player("autre.jouer") : DynastyPermissions.staff("autre.gerer", 2))
                    .executes(ctx -> { ctx.getSource().method_9226(() -> class_2561.method_43470("ok " + n), false); return 1; }));
        }
        // Bob is denied jouer by an explicit false node, while Alice passes by default. For gerer,
        // Carl passes as level 2 operator and Dan through the node, while Alice fails. Lines with
        // "ERREUR" are filtered out, so only the successes remain.
        List<String> out = host.run("perm Bob autre.jouer false", "op Carl 2", "perm Dan autre.gerer true",
                "Alice /jouer", "Bob /jouer", "Alice /gerer", "Carl /gerer", "Dan /gerer");
        assertEquals(List.of("[Alice] ok jouer", "[Carl] ok gerer", "[Dan] ok gerer"),
                out.stream().filter(l -> !l.contains("ERREUR")).toList(), out.toString());
        assertTrue(DynastyPermissions.check(player("Carl"), "autre.gerer", 2));
        assertFalse(DynastyPermissions.check(player("Alice"), "autre.gerer", 2));
    }
}
