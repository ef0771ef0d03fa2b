/*
 * Shares one ConsoleHost across the tests. Each line sent to run() is either a console command or
 * "<Player> /cmd", and every output line is prefixed with who received it. Each test uses
 * different players, so their jobs and balances do not collide, and the assertions only check that
 * expected lines are present.
 */
package com.norralor.salary.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les sous-commandes de /salary sur la configuration par défaut, par la console et par des joueurs. */
class SalaryCommandTest {

    @TempDir
    static Path dir;
    static ConsoleHost h;

    @BeforeAll
    static void demarrer() throws Exception {
        h = new ConsoleHost(dir);
        h.start();
    }

    /**
     * Only checks that each line is present: the order of lines and any extra lines are ignored.
     */
    static void contient(List<String> out, String... lignes) {
        for (String l : lignes) assertTrue(out.contains(l), l + " absent de " + out);
    }

    @Test
    void consultationEtAffectation() {
        // The sequence covers these cases: taux with no job, an unknown job from the console,
        // setting fermier, info from both sides, balance, the job list, an unknown job for taux,
        // and taux with a job.
        List<String> out = h.run("join Alice", "Alice /salary taux", "/salary set Alice nope", "/salary set Alice fermier",
                "Alice /salary info", "/salary info Alice", "/salary balance Alice", "Alice /salary jobs",
                "Alice /salary taux nope", "Alice /salary taux");
        contient(out, "[Alice] ERREUR : Aucun métier. Utilise /salary taux <métier>.",
                "[console] ERREUR : Métier inconnu : nope (voir /salary jobs)",
                "[Alice] ✦ Votre métier : Fermier", "[Alice] Métier : Fermier", "[console] Métier : Fermier",
                "[Alice] À venir en fin de mois : 150 ☾",
                "[console] Alice — solde : 0 ☾ (salaires gagnés depuis le début : 0 ☾)",
                "[Alice]   • bataillon_exploration → Bataillon d'Exploration [24h/24] — fixe 150 ☾/mois",
                "[Alice]   Sans métier : fixe 50 ☾/mois, sans primes",
                "[Alice] ERREUR : Métier inconnu : nope", "[Alice]   • 1 ☾ tous les 48 × œuf vendu");
    }

    @Test
    void logEtLogfor() {
        // Carl, at operator level 2, logs for himself and others, but his own job does not pay
        // MISSION, hence the warning. Dan has only the guild node and may not validate his own
        // tasks. Bob's fermier pays 1 ☾ per 48 eggs, so 50 eggs give +1.
        List<String> out = h.run("op Carl 2", "join Carl", "join Bob", "perm Dan dynasty.salary.guilde true", "join Dan",
                "/salary set Bob fermier", "Carl /salary log NOPE", "Carl /salary log MISSION 2",
                "Carl /salary logfor Bob VENTE_OEUF 50", "Carl /salary logfor Carl MISSION",
                "Dan /salary logfor Dan MISSION", "Bob /salary log MISSION");
        contient(out, "[Carl] ERREUR : Déclencheur inconnu : NOPE",
                "[Carl] Événement enregistré pour Carl : MISSION x2",
                "[Carl]   ⚠ Le métier de ce joueur ne paie pas ce déclencheur : aucun effet.",
                "[Bob] ✦ Salaire : +1 ☾  (solde : 1 ☾)", "[Carl] Événement enregistré pour Bob : VENTE_OEUF x50",
                "[Carl] Événement enregistré pour Carl : MISSION x1",
                "[Dan] ERREUR : Un Maître de Guilde ne peut pas valider ses propres tâches.");
        // Bob lacks the permission, so the log subcommand is hidden from him and Brigadier reports
        // an unknown command.
        assertTrue(out.get(out.size() - 1).startsWith("[Bob] ERREUR : Unknown or incomplete command"), out.toString());
    }

    @Test
    void metiersDefautEtReset() throws Exception {
        Path conf = dir.resolve("config/norralor_salary");
        // "metiers-defaut" alone only prints the warning. The "confirmer" argument installs the 9
        // jobs and reloads all five files.
        List<String> out = h.run("join Eve", "/setrace admin Eve definir humain", "/salary set Eve forgeron",
                "/salary metiers-defaut", "/salary metiers-defaut confirmer");
        contient(out, "[console] Installation des 9 métiers de la refonte…",
                "[console] metiers.json, monnaie.json, prets.json, cosmetiques.json et races.json rechargés : 9 métiers.");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] ⚠ Remplace metiers.json")), out.toString());
        // Sauvegarde retirée : un second essai dans la même seconde porterait le même nom.
        try (var l = Files.list(conf)) {
            for (Path p : l.filter(p -> p.toString().contains(".sauvegarde-")).toList()) Files.delete(p);
        }
        // The hyphenated form also installs and writes a timestamped backup. The reset clears
        // Eve's job, but her race stays set.
        out = h.run("/salary metiers-defaut-confirmer", "/salary reset Eve", "Eve /salary info");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] Ancien fichier sauvegardé : metiers.json.sauvegarde-")), out.toString());
        contient(out, "[console] Données salaire de Eve réinitialisées.", "[Eve] Métier : Aucun", "[Eve] Races : Humain");
        try (var l = Files.list(conf)) {
            assertTrue(l.anyMatch(p -> p.toString().contains("metiers.json.sauvegarde-")));
        }
    }
}
