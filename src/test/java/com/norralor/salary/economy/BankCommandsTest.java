/*
 * Runs /banque commands through one ConsoleHost shared by the class, with monnaie.json capping
 * payments between players at 200 ☾. Each test joins its own players and matches the host's output
 * lines, which start with the speaker in brackets. Because balances and the journal persist across
 * tests, checks about other players look for the absence of their names.
 */
package com.norralor.salary.economy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /banque joué depuis l'hôte console : un hôte pour la classe, un joueur par méthode. */
class BankCommandsTest {

    @TempDir static Path dir;
    static ConsoleHost h;

    @BeforeAll
    static void demarrer() throws Exception {
        Path cfg = Files.createDirectories(dir.resolve("config/norralor_salary"));
        Files.writeString(cfg.resolve("monnaie.json"), "{\"paiement_maximum_entre_joueurs\": 200}");
        h = new ConsoleHost(dir);
        h.start();
    }

    @AfterAll
    static void arreter() { h.stop(); }

    /**
     * Only presence matters, not order; the failure message shows the missing line and the whole
     * output. BankFilesTest and CurrencyTest reuse it.
     */
    static void has(List<String> out, String... lines) {
        for (String l : lines) assertTrue(out.contains(l), l + " absent de " + out);
    }

    @Test
    void soldeEtPaiements() {
        // Bob quits first, so every payment goes to an offline account. Bob receives 100 + 1 ☾ and
        // 60 ✦ (hence 101 ☾ · 60 ✦): paying "alice" in lowercase counts as paying herself, Zed is
        // unknown, 201 exceeds the cap, 81 ✦ exceeds her 80, and eur fails. "solaire" and
        // "MoonCoins" are accepted as currency names.
        List<String> out = h.run("join Alice", "join Bob", "quit Bob", "/banque admin donner Alice 500",
                "/banque admin donner Alice 80 sc", "give Alice norralor_salary:mooncoin 3", "Alice /banque",
                "Alice /banque payer Bob 100", "Alice /banque payer alice 5", "Alice /banque payer Zed 5",
                "Alice /banque payer Bob 201", "Alice /banque payer Bob 81 solaire", "Alice /banque payer Bob 60 sc",
                "Alice /banque payer Bob 1 MoonCoins", "Alice /banque payer Bob 1 eur", "/banque admin voir Bob");
        has(out, "[Alice] [Banque] MoonCoin : 500 ☾  (+ 3 pièces en poche)", "[Alice] [Banque] SolarCoin : 80 ✦",
                "[Alice] [Banque] Tu as payé 100 ☾ à Bob.", "[Alice] [Banque] Tu ne peux pas te payer toi-même.",
                "[Alice] [Banque] Joueur inconnu : Zed", "[Alice] [Banque] Paiement limité à 200 ☾ à la fois.",
                "[Alice] [Banque] Solde insuffisant : tu as 80 ✦.", "[Alice] [Banque] Tu as payé 60 ✦ à Bob.",
                "[Alice] ERREUR : Devise inconnue : eur (mc ou sc)", "[console] [Banque] Bob : 101 ☾ · 60 ✦");
    }

    @Test
    void retirerEtDeposer() {
        // Dan starts at 200 ☾ and 10 ✦. Withdrawing 150 leaves 50 ☾ and 150 coins in stacks of 64
        // + 64 + 22, and 4 ✦ come out after 11 is refused. Deposits of 20, 50 mc (no currency
        // means MoonCoin) and 3 sc reach 120 ☾ and 9 ✦. The bare deposer then pays in both
        // leftovers, 80 ☾ to 200 and 1 ✦ to 10, so the last deposit finds no SolarCoin and the
        // inventory ends empty.
        List<String> out = h.run("join Dan", "/banque admin donner Dan 200", "/banque admin donner Dan 10 sc",
                "Dan /banque deposer", "Dan /banque retirer 150", "Dan /banque retirer 11 sc", "inv Dan",
                "Dan /banque retirer 4 sc", "Dan /banque deposer 20", "Dan /banque deposer 50 mc", "Dan /banque deposer 3 sc",
                "Dan /banque deposer", "Dan /banque deposer 1 sc", "inv Dan");
        has(out, "[Dan] [Banque] Tu n'as aucune pièce sur toi.", "[Dan] [Banque] 150 pièces MoonCoin retirées. Solde : 50 ☾",
                "[Dan] [Banque] Solde insuffisant : tu as 10 ✦.",
                "[inv] Dan : 0=64 norralor_salary:mooncoin 1=64 norralor_salary:mooncoin 2=22 norralor_salary:mooncoin",
                "[Dan] [Banque] 20 pièces MoonCoin versées. Solde : 70 ☾", "[Dan] [Banque] 50 pièces MoonCoin versées. Solde : 120 ☾",
                "[Dan] [Banque] 3 pièces SolarCoin versées. Solde : 9 ✦",
                "[Dan] [Banque] 80 pièces MoonCoin versées. Solde : 200 ☾", "[Dan] [Banque] 1 pièce SolarCoin versée. Solde : 10 ✦",
                "[Dan] [Banque] Tu n'as aucune pièce SolarCoin sur toi.", "[inv] Dan :");
    }

    @Test
    void changeDansLesDeuxSensEtJournal() {
        // At 100 ✦ per ☾ with 3 % fees, 10 ☾ give 1000 − 30 = 970 ✦. The way back costs 103 ✦ per
        // ☾: 250 ✦ buy 2 ☾ for 206, the fee being 206 − 200 = 6, and the 44 left stay on the
        // account. 102 is below one 103 step.
        List<String> out = h.run("join Eve", "/banque admin donner Eve 50", "Eve /banque moneytrade",
                "Eve /banque moneytrade mc 10", "Eve /banque moneytrade mc 41", "Eve /banque moneytrade sc 250",
                "Eve /banque moneytrade sc 102", "Eve /banque moneytrade sc 5000", "/banque admin journal eve");
        has(out, "[Eve] [Banque] Taux : 1 MoonCoin = 100 SolarCoins · frais de change : 3 %",
                "[Eve]   /banque moneytrade sc <montant> : SolarCoins → MoonCoins (103 pour 1, frais compris)",
                "[Eve] [Banque] Change : 10 ☾ → 970 ✦", "[Eve]   Soldes : 40 ☾ · 970 ✦",
                "[Eve] [Banque] Solde insuffisant : tu as 40 ☾.", "[Eve] [Banque] Change : 206 ✦ → 2 ☾",
                "[Eve]   44 ✦ non convertis (pas assez pour 1 MoonCoin de plus) restent sur ton compte.",
                "[Eve]   Soldes : 42 ☾ · 764 ✦", "[Eve] [Banque] Il faut au moins 103 ✦ pour obtenir 1 MoonCoin (frais compris).",
                "[Eve] [Banque] Solde insuffisant : tu as 764 ✦.");
        // The journal records the SolarCoin debit at the gross 206 with the fee in its note.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] ")
                && l.endsWith(" | SC-DEBIT | Eve -> - | 206 | moneytrade vers MoonCoins (frais : 6 ✦)")), out.toString());
        // The journal is filtered on "eve" in lowercase, so lines about Alice or Dan from the
        // shared host must not appear.
        assertFalse(out.stream().anyMatch(l -> l.contains("Alice") || l.contains("Dan")), out.toString());
    }

    @Test
    void classementEtAdmin() {
        // The 9 000 000 ☾ put into the coven cash box must stay out of the ranking. Ivy goes 5 →
        // refused 6 → 0 and is absent from the top, while Fay and Gus take places 1 and 2. For Ivy
        // the parser stops after "banque", so the admin branch is not offered to her.
        List<String> out = h.run("join Fay", "join Gus", "join Ivy", "/banque caisse alimenter coven 9000000",
                "/banque admin donner Fay 900000", "/banque admin donner Gus 800000", "/banque admin donner Ivy 5",
                "/banque admin prendre Ivy 6", "/banque admin prendre Ivy 5", "/banque admin definir Gus 12 sc",
                "/banque admin voir Gus", "/banque admin voir Nobody", "/banque admin total", "Ivy /banque top",
                "Ivy /banque admin total");
        has(out, "[console] ERREUR : Ivy n'a que 5 ☾.", "[console] [Banque] Solde MoonCoin de Ivy : 0 ☾",
                "[console] [Banque] Solde SolarCoin de Gus : 12 ✦", "[console] [Banque] Gus : 800000 ☾ · 12 ✦",
                "[console] ERREUR : Joueur inconnu.", "[Ivy] [Banque] Les plus riches",
                "[Ivy]  1. Fay — 900000 ☾", "[Ivy]  2. Gus — 800000 ☾",
                "[Ivy] ERREUR : Unknown or incomplete command at position 7: banque <--[HERE]");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] [Banque] Masse monétaire : ")), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.contains("Caisse de") || l.contains(". Ivy")), out.toString());
    }

    @Test
    void piecesEnMainEtInfobulles() {
        // Right-click while sneaking pays in one coin and a plain right-click the rest of the
        // stack. 10 coins give +1 then +9, 7 SolarCoins give +1 then +6, and the inventory ends
        // empty.
        List<String> out = h.run("join Hal", "give Hal norralor_salary:mooncoin 10", "use Hal sneak", "use Hal",
                "give Hal norralor_salary:solarcoin 7", "use Hal sneak", "use Hal", "inv Hal",
                "tooltip norralor_salary:mooncoin", "tooltip norralor_salary:solarcoin");
        has(out, "[Hal] +1 ☾ versés · solde : 1 ☾", "[Hal] +9 ☾ versés · solde : 10 ☾",
                "[Hal] +1 ✦ versés · solde : 1 ✦", "[Hal] +6 ✦ versés · solde : 7 ✦", "[inv] Hal :",
                "[tooltip] Clic droit : verser au solde", "[tooltip] Accroupi + clic droit : une seule pièce",
                "[tooltip] Monnaie du MoonSisters Coven", "[tooltip] Monnaie des marchands de Solaris",
                "[tooltip] 100 SolarCoins = 1 MoonCoin (/banque moneytrade)");
    }
}
