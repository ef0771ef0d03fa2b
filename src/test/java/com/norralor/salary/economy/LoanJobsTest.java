/*
 * Covers loan commands and cash boxes through one ConsoleHost shared by the class. config rewrites
 * prets.json with three boxes, coven, lindon and nord, so a test can change Lindon's fonds or the
 * actif switch and then reload. Boxes and loans persist across tests, and each test uses its own
 * players.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /banque pret, /banque caisse et les fonds de prets.json, par l'hôte console. */
class LoanJobsTest {

    @TempDir static Path dir;
    static ConsoleHost h;

    /**
     * Nord has no fonds key and shows as a new box at 0 ☾. Only Lindon's fonds and the actif
     * switch vary between calls.
     */
    static void config(long fondsLindon, boolean actif) throws Exception {
        Path f = dir.resolve("config/norralor_salary/prets.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\"actif\":" + actif + ",\"caisses\":{"
                + "\"coven\":{\"nom\":\"Caisse Coven\",\"ville\":\"MoonSisters Coven\",\"fonds\":5000},"
                + "\"lindon\":{\"nom\":\"Caisse Lindon\",\"ville\":\"Lindon\",\"fonds\":" + fondsLindon + "},"
                + "\"nord\":{\"nom\":\"Caisse Nord\",\"ville\":\"Nord\"}}}");
    }

    @BeforeAll
    static void start() throws Exception {
        config(1000, true);
        h = new ConsoleHost(dir);
        h.start();
    }

    @AfterAll
    static void stop() { h.stop(); }

    static void has(List<String> out, String line) { assertTrue(out.contains(line), line + " dans " + out); }

    @Test
    void fondsVersesUneFoisEtPretsFermes() throws Exception {
        has(h.run("/banque caisse voir lindon"), "[console]   Solde : 1000 ☾");
        // Raising Lindon's fonds to 1500 credits only the difference, +500, on reload, even with
        // loans switched off. Viewing one's own loan still works.
        config(1500, false);
        List<String> out = h.run("/salary recharger", "join Ivy", "Ivy /banque pret offres", "Ivy /banque pret");
        has(out, "[console]   ☾ Caisse Lindon : +500 ☾ (fonds de la config)");
        has(out, "[Ivy] [Banque] Les prêts sont fermés pour le moment.");
        has(out, "[Ivy] [Banque] Tu n'as aucun prêt en cours. [Voir les offres]");
        // Reloading with the same 1500 adds nothing more.
        config(1500, true);
        out = h.run("/salary recharger", "/banque caisse voir lindon");
        assertFalse(out.toString().contains("fonds de la config)"), out.toString());
        has(out, "[console]   Solde : 1500 ☾");
    }

    @Test
    void offresDemandeEtConfirmation() throws Exception {
        // Alice has no town and sees Coven's offers. Bob's town LINDON ties him to Lindon, so
        // Coven is refused, and Carl, after op Carl 4, may view Lindon's offers. Alice's requests
        // fail in turn: 99 is below 100–2000, capital 99 is under 20 % of 500, capital 500 is not
        // smaller than the sum, 49 is outside 50–100, and she has 0 ☾. Bob's 2000 exceeds Lindon's
        // funds. With 100 ☾ Alice gets 500/50 = 10 payments, confirms, and a second request is
        // refused.
        List<String> out = h.run("join Alice", "join Bob", "join Carl", "meta Bob ville LINDON", "op Carl 4",
                "Alice /banque pret offres", "Bob /banque pret offres", "Bob /banque pret offres coven",
                "Carl /banque pret offres lindon",
                "Alice /banque caisse emprunter 99 capital 0 remboursement 50",
                "Alice /banque caisse emprunter 500 capital 99 remboursement 50",
                "Alice /banque caisse emprunter 500 capital 500 remboursement 50",
                "Alice /banque caisse emprunter 500 capital 100 remboursement 49",
                "Alice /banque caisse emprunter 500 capital 100 remboursement 50",
                "/banque admin donner Bob 400", "Bob /banque caisse emprunter 2000 capital 400 remboursement 50",
                "/banque admin donner Alice 100", "Alice /banque caisse emprunter 500 capital 100 remboursement 50",
                "Alice /banque pret confirmer", "Alice /banque caisse emprunter 500 capital 100 remboursement 50");
        has(out, "[Alice] [Banque] Prêts sans intérêt — Caisse Coven");
        has(out, "[Bob] [Banque] Prêts sans intérêt — Caisse Lindon");
        has(out, "[Bob] [Banque] Tu ne peux emprunter qu'à la caisse de ta ville : Caisse Lindon.");
        has(out, "[Carl] [Banque] Prêts sans intérêt — Caisse Lindon");
        has(out, "[Alice] [Banque] On peut emprunter entre 100 ☾ et 2000 ☾.");
        has(out, "[Alice] [Banque] Capital insuffisant : il faut au moins 100 ☾ (20 % de la somme empruntée).");
        has(out, "[Alice] [Banque] Le capital doit être plus petit que la somme empruntée.");
        has(out, "[Alice] [Banque] Le remboursement doit être entre 50 ☾ et 100 ☾ par mois.");
        has(out, "[Alice] [Banque] Tu n'as pas ce capital : ton solde est de 0 ☾.");
        has(out, "[Bob] [Banque] Caisse Lindon n'a pas les fonds pour ce prêt.");
        has(out, "[Alice]   Remboursement : 50 ☾ par mois in-game, soit 10 mensualités (1re à la fin du mois prochain)");
        has(out, "[Alice] [Banque] Prêt accordé par la Caisse Coven : 500 ☾ versés sur ton compte. Solde : 500 ☾");
        has(out, "[Alice] [Banque] Tu as déjà un prêt en cours : rembourse-le avant d'en demander un autre.");
        has(h.run("Alice /banque pret"), "[Alice]   Reste à rembourser : 500 ☾ · mensualité 50 ☾ · encore ≈ 10 mois");

        // annulée, puis expirée (60 s passées)
        out = h.run("join Dan", "/banque admin donner Dan 200", "Dan /banque caisse emprunter 500 capital 100 remboursement 50",
                "Dan /banque pret annuler", "Dan /banque pret confirmer",
                "Dan /banque caisse emprunter 500 capital 100 remboursement 50");
        // The cancelled request leaves nothing to confirm; the final command leaves a new request
        // pending, which the reflection step replaces.
        has(out, "[Dan] [Banque] Demande de prêt abandonnée.");
        has(out, "[Dan] [Banque] Aucune demande de prêt en attente (elle expire après 60 secondes).");
        // Reaches the private static demandes map and the nested Demande class by reflection. The
        // first declared constructor must take the box, sum, capital, payment and time, in that
        // order.
        Field f = LoanCommands.class.getDeclaredField("demandes");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<UUID, Object> demandes = (Map<UUID, Object>) f.get(null);
        Constructor<?> c = Class.forName(LoanCommands.class.getName() + "$Demande").getDeclaredConstructors()[0];
        c.setAccessible(true);
        UUID dan = Bank.findByName("Dan");
        // The time is 1 ms in the past; confirm treats the request as expired, and no loan is
        // created.
        demandes.put(dan, c.newInstance("coven", 500L, 100L, 50L, System.currentTimeMillis() - 1));
        has(h.run("Dan /banque pret confirmer"), "[Dan] [Banque] Aucune demande de prêt en attente (elle expire après 60 secondes).");
        assertNull(Loans.pret(dan));
    }

    @Test
    void caisseAdmin() {
        // Fay borrows 500 ☾ from Coven and goes offline, and Gus, with no town, also lands on
        // Coven. The box list shows Nord as new, dossier finds Fay written "fay", and Nord takes
        // 50, refuses 51 and falls to 0 on 50. annuler erases Fay's 500 ☾ debt while she is
        // offline.
        List<String> out = h.run("join Fay", "/banque admin donner Fay 100",
                "Fay /banque caisse emprunter 500 capital 100 remboursement 50", "Fay /banque pret confirmer", "quit Fay",
                "join Gus", "Gus /banque caisse", "/banque caisse", "/banque caisse voir coven", "/banque caisse dossier fay",
                "/banque caisse alimenter nord 50", "/banque caisse prelever nord 51", "/banque caisse prelever nord 50",
                "/banque caisse annuler Fay", "/banque caisse dossier Fay");
        has(out, "[Gus] [Banque] Prêts sans intérêt — Caisse Coven");
        has(out, "[console]  • Caisse Nord : 0 ☾ · prêté 0 ☾ (0 prêt) [compte nouveau]");
        has(out, "[console]    Fay : reste 500 ☾, 50 ☾/mois");
        has(out, "[console] [Banque] Prêt de Fay — Caisse Coven");
        has(out, "[console] [Banque] Caisse Nord : 50 ☾");
        has(out, "[console] ERREUR : Caisse Nord n'a que 50 ☾.");
        has(out, "[console] [Banque] Caisse Nord : 0 ☾");
        has(out, "[console] [Banque] Prêt de Fay annulé : dette de 500 ☾ effacée.");
        has(out, "[console] ERREUR : Fay n'a aucun prêt en cours.");
    }
}
