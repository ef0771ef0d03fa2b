/*
 * Exercises the cosmetics feature through one ConsoleHost shared by the class. @BeforeAll lays out
 * a skin library with files the scan must keep or skip, writes an exclusion config and a world
 * file with a non-UUID owner, registers a COSMETIC_DROPPED listener and joins Alice and Bob. Both
 * tests share that host, the static drops list and the static CosmeticConfig settings, so a test
 * that narrows includeFolders must put it back.
 */
package com.norralor.salary.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.api.DynastyCosmetics;
import com.norralor.salary.api.DynastyEvents;
import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /cosmetiques donner|oublier, le scan de la bibliothèque et DynastyCosmetics. */
class CosmeticsTest {
    @TempDir static Path dir;
    static ConsoleHost h;
    static Path lib;
    static final List<String> drops = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        lib = dir.resolve("armourers_workshop/skin-library");
        // Of these ten files the scan keeps four: the uppercase .ARMOUR extension passes.
        // notes.txt, the name with a quote, the .cache folder, the .cache2 file, Private/ and the
        // excluded vieux/ are all left out.
        for (String f : List.of("dragon_pet-2025.armour", "cadeaux/noel/bonnet_rouge.armour", "cadeaux/cape.ARMOUR",
                "Private/secret.armour", ".cache/x.armour", ".cache2.armour", "vieux/old.armour",
                "notes.txt", "bad\"q.armour", "autres/private/ok.armour")) {
            Files.createDirectories(lib.resolve(f).getParent());
            Files.writeString(lib.resolve(f), "skin");
        }
        Files.createDirectories(dir.resolve("config/norralor_salary"));
        // The exclusion entry is written with backslashes around vieux, and vieux/old.armour is
        // still left out of the scan.
        Files.writeString(dir.resolve("config/norralor_salary/cosmetiques.json"), "{\"dossiers_exclus\": [\"\\\\vieux\\\\\"]}");
        Files.createDirectories(dir.resolve("world/norralor_salary"));
        // The owner key here is not a UUID; donnerEtOublier expects a cosmetiques.json.illisible-
        // copy beside the rewritten file.
        Files.writeString(dir.resolve("world/norralor_salary/cosmetiques.json"), "{\"joueurs\":{\"pas-un-uuid\":[\"/a\"]}}");
        h = new ConsoleHost(dir);
        h.start();
        // Each drop event is recorded as file|name|source, so one string covers the path, display
        // name and origin.
        DynastyEvents.COSMETIC_DROPPED.register((p, file, name, src) -> drops.add(file + "|" + name + "|" + src));
        h.run("join Alice", "join Bob");
    }

    @Test
    void donnerEtOublier() throws Exception {
        // cadeaux/noel holds only bonnet_rouge.armour, so that is the one given. Zed never joined,
        // and the same kind of command typed by Bob rather than the console is answered with an
        // error line.
        List<String> out = h.run("/cosmetiques donner Alice cadeaux/noel", "inv Alice", "/cosmetiques donner Zed",
                "Bob /cosmetiques donner Bob");
        assertEquals("[console] [Cosmétiques] Cosmétique Bonnet rouge donné à Alice.", out.get(0));
        assertEquals("[inv] Alice : 0=1 armourers_workshop:skin", out.get(1));
        assertTrue(out.get(2).contains("ERREUR : [Cosmétiques] Joueur introuvable"), out.toString());
        assertTrue(out.get(3).startsWith("[Bob] ERREUR"), out.toString());
        Path world = dir.resolve("world/norralor_salary");
        // The give is kept by path in the world JSON and logged with the player's name, UUID, the
        // source "commande" and the path.
        assertTrue(Files.readString(world.resolve("cosmetiques.json")).contains("/cadeaux/noel/bonnet_rouge.armour"));
        assertTrue(Files.readString(world.resolve("cosmetiques.log")).contains("| Alice (" + h.server().method_3760()
                .method_14566("Alice").method_5845() + ") | commande | /cadeaux/noel/bonnet_rouge.armour"));
        // The event carries the same path, the display name built from bonnet_rouge and the source
        // commande.
        assertTrue(drops.contains("/cadeaux/noel/bonnet_rouge.armour|Bonnet rouge|commande"), drops.toString());
        try (var files = Files.list(world)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("cosmetiques.json.illisible-")));
        }

        // Forgetting Alice removes her only entry and leaves an empty joueurs map, so she can
        // receive the same cosmetic again.
        out = h.run("/cosmetiques oublier Alice");
        assertEquals("[console] [Cosmétiques] 1 cosmétique(s) oublié(s) pour Alice : il peut les recevoir à nouveau.", out.get(0));
        assertTrue(Files.readString(world.resolve("cosmetiques.json")).contains("\"joueurs\": {}"));
    }

    @Test
    void scanDoublonsEtFichierDisparu() throws Exception {
        // Paths come back in this order, relative to skin-library and with a leading slash.
        assertEquals(List.of("/autres/private/ok.armour", "/cadeaux/cape.ARMOUR", "/cadeaux/noel/bonnet_rouge.armour",
                "/dragon_pet-2025.armour"), DynastyCosmetics.files());
        assertTrue(DynastyCosmetics.isAvailable());
        // The display name drops the extension, turns _ and - into spaces and capitalises the
        // first letter. "_-_" leaves nothing, so the default Cosmétique is used.
        assertEquals("Dragon pet 2025", CosmeticLibrary.displayName("dragon_pet-2025.armour"));
        assertEquals("Cosmétique", CosmeticLibrary.displayName("_-_.armour"));
        // Limiting includeFolders to cadeaux counts cape and bonnet_rouge; it is reset to an empty
        // list so the later draws see the whole library.
        CosmeticConfig.includeFolders = List.of("cadeaux");
        assertEquals(2, DynastyCosmetics.count());
        CosmeticConfig.includeFolders = List.of();

        // eviter_doublons : le second tirage prend celui que Bob n'a pas.
        class_3222 bob = h.server().method_3760().method_14566("Bob");
        // Both draws pick from cadeaux's two files; owned size 2 shows the second draw skipped the
        // one Bob already had.
        DynastyCosmetics.Drop a = DynastyCosmetics.giveRandom(bob, "api", List.of("cadeaux"));
        DynastyCosmetics.Drop b = DynastyCosmetics.giveRandom(bob, "api", List.of("cadeaux"));
        assertEquals(2, DynastyCosmetics.owned(bob.method_5667()).size(), a + " " + b);

        // Seul le dragon reste nouveau pour Bob ; retiré après le scan, le don échoue, la bibliothèque est relue,
        // un autre est donné.
        DynastyCosmetics.giveRandom(bob, "api", List.of("autres"));
        Files.delete(lib.resolve("dragon_pet-2025.armour"));
        // This draw must not return the deleted dragon; after the reread, count() falls from 4 to
        // 3.
        DynastyCosmetics.Drop c = DynastyCosmetics.giveRandom(bob, "api");
        assertTrue(c != null && !c.file().startsWith("/dragon"), String.valueOf(c));
        assertEquals(3, DynastyCosmetics.count());
    }
}
