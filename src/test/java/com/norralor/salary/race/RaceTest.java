/*
 * Tests race choice on one ConsoleHost shared by all methods. A player picks races with /setrace
 * and must confirm within 60 seconds, staff edit races with /setrace admin, and RaceConfig reads
 * races.json. The default config allows 2 races and does not let a player change races already
 * held. The config test switches to a free choice and deletes its file at the end, so the other
 * methods, which run in no fixed order, see the default races again. Each method uses its own
 * players.
 */
package com.norralor.salary.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /setrace (choix fixe puis libre), /setrace admin, RaceConfig.load et racesText. */
class RaceTest {
    @TempDir static Path dir;
    static ConsoleHost h;

    @BeforeAll
    static void start() throws Exception {
        h = new ConsoleHost(dir);
        h.start();
    }

    /**
     * Checks that each expected line is somewhere in the output, whatever the order and whatever
     * other lines appear.
     */
    static void assertHas(List<String> out, String... lines) {
        for (String l : lines) assertTrue(out.contains(l), l + " absent de " + out);
    }

    @Test
    @SuppressWarnings("unchecked")
    void setraceChoixFixe() throws Exception {
        assertHas(h.run("join Alice", "Alice /setrace"), "[Alice] [Races] Tes races : aucune",
                "[Alice] Au plus 2 races par personne. /setrace <race> [race2]");
        // orc ORC counts as a duplicate, so names are compared without case. A choice waits for
        // confirmation, annuler drops it, and a confirmer with nothing pending finds nothing.
        assertHas(h.run("Alice /setrace truc", "Alice /setrace orc ORC", "Alice /setrace nain", "Alice /setrace annuler",
                "Alice /setrace confirmer", "Alice /setrace nain", "Alice /setrace confirmer"),
                "[Alice] [Races] Race inconnue : truc (tape /setrace pour la liste)",
                "[Alice] [Races] Tu as donné deux fois la même race.", "[Alice] [Races] Choix annulé.",
                "[Alice] [Races] Aucun choix de race en attente.", "[Alice] [Races] Tu es désormais : Nain");
        // Asking for elfe and orc on top of nain would make 3 races against a limit of 2.
        assertHas(h.run("Alice /setrace nain", "Alice /setrace elfe orc"), "[Alice] [Races] Tu as déjà cette race.",
                "[Alice] [Races] Tu as déjà 1 race(s) sur 2. Pour en changer, demande à un membre du staff.");
        // Le staff ajoute une race pendant l'attente : la confirmation est refusée.
        assertHas(h.run("Alice /setrace elfe", "/setrace admin Alice definir nain orc", "Alice /setrace confirmer"),
                "[Alice] [Races] Tu seras : Nain · Elfe", "[Alice] [Races] Tes races ont changé entre-temps, recommence.");
        // Un choix confirmé après 60 s n'est plus valable.
        h.run("/setrace admin Alice definir nain", "Alice /setrace elfe");
        // Reaches the private static pending map and rebuilds Alice's waiting choice with a time
        // 61 seconds in the past. This assumes the first declared constructor takes the race list
        // and the time in milliseconds. Confirming then finds nothing, as the 60-second limit has
        // passed.
        Field f = RaceCommands.class.getDeclaredField("pending");
        f.setAccessible(true);
        Map<UUID, Object> pending = (Map<UUID, Object>) f.get(null);
        UUID alice = class_1657.offlineUuid("Alice");
        Constructor<?> k = pending.get(alice).getClass().getDeclaredConstructors()[0];
        k.setAccessible(true);
        pending.put(alice, k.newInstance(List.of("nain", "elfe"), System.currentTimeMillis() - 61_000));
        assertHas(h.run("Alice /setrace confirmer"), "[Alice] [Races] Aucun choix de race en attente.");
    }

    @Test
    void setraceAdmin() {
        // Bob joins and leaves, so the admin commands below work on a known offline player.
        h.run("join Bob", "quit Bob", "/banque admin donner Bob 5");
        // definir accepts two distinct races but refuses orc orc. Removing a race Bob lacks fails,
        // removal ignores case, and an unknown player name is reported.
        assertHas(h.run("/setrace admin Bob definir nain gnome", "/setrace admin Bob definir orc orc",
                "/setrace admin Bob retirer elfe", "/setrace admin Bob retirer Nain", "/setrace admin Bob voir",
                "/setrace admin Nobody voir"),
                "[console] [Races] Races de Bob : Nain · Gnome", "[console] ERREUR : Races invalides (doublon ou trop nombreuses).",
                "[console] ERREUR : Bob n'a pas la race elfe.", "[console] [Races] Race Nain retirée à Bob.",
                "[console] [Races] Bob : Gnome", "[console] ERREUR : Joueur inconnu.");
        // Clearing the races while Bob is online also sends him a message.
        assertHas(h.run("join Bob", "/setrace admin Bob vider"), "[console] [Races] Races de Bob : aucune",
                "[Bob] [Races] Tes races ont été modifiées par le staff : aucune");
        // Bob himself lacks the right to use the admin branch.
        assertTrue(h.run("Bob /setrace admin Bob voir").get(0).startsWith("[Bob] ERREUR"));
    }

    @Test
    void configEtChoixLibre() throws Exception {
        Path f = RaceConfig.file();
        // max_par_joueur 9 comes back as 5. Ids are trimmed and lower-cased, and spaces become
        // underscores, so the padded Grand Elfe becomes grand_elfe and the padded Nain duplicates
        // nain. élu is refused for its accent, bold is not a known colour, and orc's GREEN is
        // accepted.
        Files.writeString(f, "{\"max_par_joueur\": 9, \"choix_libre\": true, \"races\": [{\"id\": \" Grand Elfe\"},"
                + " {\"id\": \"nain\", \"nom\": \"Nain\", \"couleur\": \"bold\"}, {\"id\": \"Nain \"}, {\"id\": \"élu\"},"
                + " {\"id\": \"orc\", \"couleur\": \"GREEN\"}]}");
        assertEquals(List.of("race \"nain\" : couleur inconnue \"bold\"", "race \"nain\" en double : la seconde est ignorée",
                "race n°4 : id \"élu\" invalide (a-z, 0-9, _ ou -, sans accent)"), RaceConfig.load());
        assertEquals(5, RaceConfig.maxPerPlayer());
        assertEquals("grand_elfe", RaceConfig.get("Grand_Elfe").id());
        // A known race shows its nom, Nain, while an unknown id such as troll is shown as written.
        assertEquals("Nain · troll", RaceCommands.racesText(List.of("nain", "troll")).getString());

        // With choix_libre, Carl replaces nain with orc and grand_elfe, both shown by id because
        // neither has a nom.
        assertHas(h.run("join Carl", "Carl /setrace nain", "Carl /setrace confirmer", "Carl /setrace orc grand_elfe",
                "Carl /setrace confirmer"), "[Carl] [Races] Tu es désormais : orc · grand_elfe");

        Files.writeString(f, "{\"races\": [");
        // The unreadable file keeps the 3 races from the previous load: grand_elfe, nain and orc.
        assertTrue(RaceConfig.load().get(0).startsWith("races.json illisible, races précédentes conservées"));
        assertEquals(3, RaceConfig.all().size());
        Files.delete(f);
        RaceConfig.load();
    }
}
