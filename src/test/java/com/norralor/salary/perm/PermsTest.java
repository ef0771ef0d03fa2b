/*
 * Checks that permission nodes and the meta value, set with the host's perm and meta commands,
 * decide what players may do: bank payments, logging events for a guild, and which caisse offers
 * loans.
 */
package com.norralor.salary.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les nœuds et la meta de fabric-permissions-api passent par PermsApi. */
class PermsTest {

    @Test
    void noeudsEtMeta(@TempDir Path dir) throws Exception {
        ConsoleHost h = new ConsoleHost(dir);
        h.start();
        h.run("join Alice", "join Bob", "join Carl", "/salary set Alice fermier", "/salary set Bob fermier",
                "/salary set Carl cuisinier", "/banque admin donner Alice 100");

        // Refusing dynasty.banque.payer blocks Alice's payment, and without a guild node she
        // cannot log an event for Bob either.
        List<String> out = h.run("perm Alice dynasty.banque.payer false", "Alice /banque payer Bob 10",
                "Alice /salary logfor Bob VENTE_RECOLTE");
        assertTrue(out.get(0).startsWith("[Alice] ERREUR") && out.get(1).startsWith("[Alice] ERREUR"), out.toString());

        // With the guild node for fermier, Alice may log for Bob, a fermier, but not for herself
        // nor for Carl, a cuisinier.
        out = h.run("perm Alice dynasty.salary.guilde true", "perm Alice dynasty.salary.guilde.fermier true",
                "Alice /salary logfor Bob VENTE_RECOLTE 2", "Alice /salary logfor Alice VENTE_RECOLTE",
                "Alice /salary logfor Carl PLAT_CUISINE");
        assertEquals(List.of("[Alice] Événement enregistré pour Bob : VENTE_RECOLTE x2",
                "[Alice] ERREUR : Un Maître de Guilde ne peut pas valider ses propres tâches.",
                "[Alice] ERREUR : Carl n'est pas dans ta guilde (métier : cuisinier)."), out);

        // Without a ville meta, Bob sees Caisse Coven. Once his meta names Lindon, the offers come
        // from Caisse Lindon.
        assertEquals("[Bob] [Banque] Prêts sans intérêt — Caisse Coven", h.run("Bob /banque pret offres").get(0));
        assertEquals("[Bob] [Banque] Prêts sans intérêt — Caisse Lindon",
                h.run("meta Bob ville les Fils du Lindon", "Bob /banque pret offres").get(0));
        h.stop();
    }
}
