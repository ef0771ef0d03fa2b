/*
 * Keeps at most one loan per player, lends money from town funds (caisses) held as bank accounts,
 * and takes monthly instalments through Bank. All state lives in static maps guarded by the class
 * lock and is stored in norralor_salary/prets.json under the world folder. load must run first,
 * because save and verserFonds do nothing until it sets the file path. verifier checks a loan and
 * accorder grants it; finDeMois, rembourser and reglerRetard then reduce it until Loan.solde() is
 * true and it is removed. Messages for offline players are queued and replayed by onJoin.
 */
package com.norralor.salary.economy;

import com.norralor.salary.event.InGameTimeTracker;
import com.norralor.salary.job.SalaryConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestion des prêts aux joueurs.
 *
 * <p>Les comptes des caisses sont des comptes de la banque : ils se remplissent par les
 * versements de la config, et les prêts les vident. La somme empruntée est virée immédiatement
 * sur le compte du joueur. Chaque mois de jeu, les mensualités sont prélevées sur les comptes
 * des joueurs ; en cas de solde insuffisant, le retard s'accumule et une pénalité est due.
 */
public final class Loans {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Prets");
    /**
     * Pretty printing keeps prets.json readable, and with HTML escaping disabled, characters such
     * as < or ' in names and messages are written as they are instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Pret de chaque joueur (un seul à la fois). */
    private static final Map<UUID, Loan> prets = new LinkedHashMap<>();

    /** Montant de fonds versé depuis la config par caisse (pour ne pas le recréditer). */
    private static final Map<String, Long> fondsVerses = new HashMap<>();

    /** Messages hors-ligne par joueur. */
    private static final Map<UUID, List<String>> messages = new HashMap<>();

    /**
     * Last in-game month handled by finDeMois; -1 means none yet, so month 0 is still processed.
     */
    private static long dernierMoisTraite = -1;
    /**
     * Null until load runs; save and verserFonds return early while it is null.
     */
    private static Path file;

    private Loans() {
    }

    /**
     * Replaces all in-memory state with the file's content; a missing file leaves everything
     * empty, which is a valid fresh start.
     */
    public static synchronized void load(Path worldDir) {
        // Clearing first means a second call to load never mixes its loans with those already
        // held.
        prets.clear();
        fondsVerses.clear();
        messages.clear();
        dernierMoisTraite = -1;
        file = worldDir.resolve("norralor_salary").resolve("prets.json");
        if (!Files.exists(file)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Any parse or type error from here on jumps to the catch, and entries read before the
            // failing one stay in the maps.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("dernier_mois_traite")) {
                dernierMoisTraite = root.get("dernier_mois_traite").getAsLong();
            }
            if (root.has("fonds_verses")) {
                root.getAsJsonObject("fonds_verses").entrySet()
                        .forEach(e -> fondsVerses.put(e.getKey(), e.getValue().getAsLong()));
            }
            if (root.has("prets")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("prets").entrySet()) {
                    JsonObject j = e.getValue().getAsJsonObject();
                    Loan l = new Loan();
                    l.joueur = UUID.fromString(e.getKey());
                    l.nom = j.has("nom") ? j.get("nom").getAsString() : "";
                    // caisse, montant, capital, restant, mensualite and mois_debut are required:
                    // when one is absent, get returns null, the call throws and the whole read
                    // fails.
                    l.caisse = j.get("caisse").getAsString();
                    l.montant = j.get("montant").getAsLong();
                    l.capital = j.get("capital").getAsLong();
                    l.restant = j.get("restant").getAsLong();
                    l.mensualite = j.get("mensualite").getAsLong();
                    // Optional fields fall back to 0, and dernier_mois_preleve falls back to -1,
                    // meaning the loan was never charged.
                    l.enRetard = j.has("en_retard") ? j.get("en_retard").getAsLong() : 0L;
                    l.moisEnRetard = j.has("mois_en_retard") ? j.get("mois_en_retard").getAsInt() : 0;
                    l.moisDebut = j.get("mois_debut").getAsLong();
                    l.date = j.has("date") ? j.get("date").getAsLong() : 0L;
                    l.penalitesPayees = j.has("penalites_payees") ? j.get("penalites_payees").getAsLong() : 0L;
                    l.dernierMoisPreleve = j.has("dernier_mois_preleve") ? j.get("dernier_mois_preleve").getAsLong() : -1L;
                    prets.put(l.joueur, l);
                }
            }
            if (root.has("messages")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("messages").entrySet()) {
                    List<String> list = new ArrayList<>();
                    e.getValue().getAsJsonArray().forEach(m -> list.add(m.getAsString()));
                    messages.put(UUID.fromString(e.getKey()), list);
                }
            }
            LOGGER.info("[DCSalary] Prêts : {} prêt(s) en cours.", prets.size());
        } catch (Exception e) {
            LOGGER.error("[DCSalary] Lecture de {} impossible !", file, e);
            // The unreadable file is copied aside, so the next save does not erase what it holds.
            try {
                // The timestamp suffix gives each failed load its own copy instead of overwriting
                // an earlier one.
                Files.copy(file, file.resolveSibling("prets.json.illisible-" + System.currentTimeMillis()));
            } catch (Exception copie) {
                LOGGER.error("[DCSalary] Copie de {} impossible !", file, copie);
            }
        }
    }

    /**
     * Rebuilds the whole JSON document from the maps on each call, with loans in the insertion
     * order of the LinkedHashMap.
     */
    public static synchronized void save() {
        if (file == null) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("dernier_mois_traite", dernierMoisTraite);
        JsonObject fv = new JsonObject();
        fondsVerses.forEach(fv::addProperty);
        root.add("fonds_verses", fv);
        JsonObject ps = new JsonObject();
        for (Loan l : prets.values()) {
            JsonObject j = new JsonObject();
            j.addProperty("nom", l.nom);
            j.addProperty("caisse", l.caisse);
            j.addProperty("montant", l.montant);
            j.addProperty("capital", l.capital);
            j.addProperty("restant", l.restant);
            j.addProperty("mensualite", l.mensualite);
            j.addProperty("en_retard", l.enRetard);
            j.addProperty("mois_en_retard", l.moisEnRetard);
            j.addProperty("mois_debut", l.moisDebut);
            j.addProperty("date", l.date);
            j.addProperty("penalites_payees", l.penalitesPayees);
            j.addProperty("dernier_mois_preleve", l.dernierMoisPreleve);
            ps.add(l.joueur.toString(), j);
        }
        root.add("prets", ps);
        JsonObject ms = new JsonObject();
        messages.forEach((id, list) -> {
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            ms.add(id.toString(), a);
        });
        root.add("messages", ms);
        try {
            Files.createDirectories(file.getParent());
            // Writing to a temporary file and then moving it over prets.json means a failure while
            // writing leaves the previous save in place.
            Path tmp = file.resolveSibling("prets.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("[DCSalary] Sauvegarde de {} impossible !", file, e);
        }
    }

    // =====================================================================================
    // Comptes des caisses (comptes de la banque)
    // =====================================================================================

    /** UUID du compte d'une caisse : celui de la config, sinon un compte existant à ce nom. */
    public static UUID compte(LoanConfig.Caisse c) {
        // A configured uuid wins, and Bank.touch is called with the account name on every lookup.
        if (!c.uuid().isEmpty()) {
            UUID id = UUID.fromString(c.uuid());
            Bank.touch(id, c.compte());
            return id;
        }
        UUID found = Bank.findByName(c.compte());
        if (found != null) {
            return found;
        }
        // aucun compte de ce nom dans la banque : on en crée un
        UUID id = UUID.nameUUIDFromBytes(
                ("dynasty-caisse:" + LoanConfig.normalize(c.ville())).getBytes(StandardCharsets.UTF_8));
        // The id built just above is name-based on the normalized town, so the same town gets the
        // same account on every call and after restarts.
        LOGGER.warn("[DCSalary] Aucun compte « {} » dans la banque : nouveau compte {} créé.",
                c.compte(), id);
        Bank.touch(id, c.compte());
        return id;
    }

    /** Vrai si la caisse correspond à un compte existant (compte prédéfini ou connu de la banque). */
    public static boolean compteExiste(LoanConfig.Caisse c) {
        // Unlike compte, this creates no account and logs nothing.
        return !c.uuid().isEmpty() || Bank.findByName(c.compte()) != null;
    }

    /** Solde du compte de la caisse. */
    public static long soldeCaisse(LoanConfig.Caisse c) {
        // Goes through compte, so asking for the balance of a caisse with no matching account
        // creates one and logs a warning.
        return Bank.balance(compte(c));
    }

    /** Verse dans les caisses les fonds prévus au json (idempotent). */
    public static synchronized List<String> verserFonds() {
        // Returns one line for each caisse credited; an empty list means nothing changed.
        List<String> out = new ArrayList<>();
        // Without a loaded file, fondsVerses has not been read, so crediting now could pay the
        // same funds a second time.
        if (file == null) {
            return out;
        }
        boolean changed = false;
        for (LoanConfig.Caisse c : LoanConfig.caisses.values()) {
            long deja = fondsVerses.getOrDefault(c.id(), 0L);
            // Only increases are paid. With fonds 5000 and 3000 already recorded, 2000 is
            // deposited and 5000 is recorded. If the config drops to 2000, diff is negative,
            // nothing is withdrawn and the record stays at 3000.
            long diff = c.fonds() - deja;
            if (diff > 0) {
                Bank.deposit(compte(c), diff, "fonds de la config (" + c.nom() + ")");
                fondsVerses.put(c.id(), c.fonds());
                changed = true;
                out.add(c.nom() + " : +" + CurrencyConfig.format(diff) + " (fonds de la config)");
                LOGGER.info("[DCSalary] {} : {} versés depuis la config.", c.nom(), diff);
            }
        }
        // Saving only when something was deposited keeps the record across restarts, so repeated
        // calls pay nothing.
        if (changed) {
            save();
        }
        return out;
    }

    /**
     * Amount recorded for that caisse id, or 0 if nothing has been paid.
     */
    public static synchronized long fondsVerses(String caisseId) {
        return fondsVerses.getOrDefault(caisseId, 0L);
    }

    // =====================================================================================
    // Prêts
    // =====================================================================================

    public static synchronized Loan pret(UUID joueur) {
        return prets.get(joueur);
    }

    /**
     * A null caisseId returns every loan; the result is a new list holding the same Loan objects,
     * not copies of them.
     */
    public static synchronized List<Loan> prets(String caisseId) {
        List<Loan> out = new ArrayList<>();
        for (Loan l : prets.values()) {
            if (caisseId != null && !l.caisse.equals(caisseId)) {
                continue;
            }
            out.add(l);
        }
        return out;
    }

    /** Somme des montants restants dus à la caisse. */
    public static synchronized long totalPrete(String caisseId) {
        // Adds up restant rather than montant, so the total is what is still owed to the caisse.
        long t = 0;
        for (Loan l : prets.values()) {
            if (l.caisse.equals(caisseId)) {
                t += l.restant;
            }
        }
        return t;
    }

    /** Vérifie la demande. Retourne null si elle est acceptable, sinon le motif. */
    public static synchronized String verifier(UUID joueur, LoanConfig.Caisse c,
                                               long montant, long capital, long mensualite) {
        // Checks run in this order and the first failure gives the message, so a player who
        // already has a loan hears about that before any amount check.
        if (!LoanConfig.actif) {
            return "Les prêts sont fermés pour le moment.";
        }
        if (prets.containsKey(joueur)) {
            return "Tu as déjà un prêt en cours : rembourse-le avant d'en demander un autre.";
        }
        if (montant < LoanConfig.empruntMinimum || montant > LoanConfig.empruntMaximum) {
            return "On peut emprunter entre " + CurrencyConfig.format(LoanConfig.empruntMinimum)
                    + " et " + CurrencyConfig.format(LoanConfig.empruntMaximum) + ".";
        }
        long capMin = Loan.capitalMinimum(montant, LoanConfig.capitalMinimumPourcent);
        if (capital < capMin) {
            return "Capital insuffisant : il faut au moins "
                    + CurrencyConfig.format(capMin) + " (" + LoanConfig.capitalMinimumPourcent
                    + " % de la somme empruntée).";
        }
        // Together with the minimum above, the capital must satisfy capMin <= capital < montant.
        if (capital >= montant) {
            return "Le capital doit être plus petit que la somme empruntée.";
        }
        if (mensualite < LoanConfig.mensualiteMinimum || mensualite > LoanConfig.mensualiteMaximum) {
            return "Le remboursement doit être entre " + CurrencyConfig.format(LoanConfig.mensualiteMinimum)
                    + " et " + CurrencyConfig.format(LoanConfig.mensualiteMaximum) + " par mois.";
        }
        // Only the capital has to be in the player's account now; instalments are taken later.
        if (Bank.balance(joueur) < capital) {
            return "Tu n'as pas ce capital : ton solde est de "
                    + CurrencyConfig.format(Bank.balance(joueur)) + ".";
        }
        // la caisse doit avoir de quoi financer le prêt en gardant sa réserve
        long dispo = soldeCaisse(c) + capital - LoanConfig.reserveCaisse;
        // The capital paid in counts as available before the reserve is kept. A balance of 10000,
        // a capital of 2000 and a reserve of 5000 give 7000, so a loan of 8000 is refused and one
        // of 7000 is accepted.
        if (dispo < montant) {
            return c.nom() + " n'a pas les fonds pour ce prêt.";
        }
        return null;
    }

    /**
     * Accorde le prêt : le capital part dans la caisse, la somme empruntée dans le compte du
     * joueur. Retourne null en cas de succès, sinon le motif de l'échec.
     */
    public static synchronized String accorder(MinecraftServer server, UUID joueur, String nom,
                                               LoanConfig.Caisse c, long montant, long capital,
                                               long mensualite) {
        // Checking again here keeps accorder correct when called without an earlier verifier, and
        // the class lock keeps the state from changing between the check and the transfers.
        String refus = verifier(joueur, c, montant, capital, mensualite);
        if (refus != null) {
            return refus;
        }
        UUID caisse = compte(c);
        // The player's name goes to Bank.touch before any transfer reaches the account.
        Bank.touch(joueur, nom);
        // A zero capital skips this transfer; if the transfer fails, the method stops before the
        // loan is paid out.
        if (capital > 0 && !Bank.transfer(joueur, caisse, capital, "capital du prêt de " + nom + " (" + c.nom() + ")")) {
            return "Le capital n'a pas pu être versé.";
        }
        // If paying out the loan fails, the capital already taken is sent back to the player
        // before the refusal is returned.
        if (!Bank.transfer(caisse, joueur, montant, "prêt de " + c.nom() + " à " + nom)) {
            // la caisse n'a pas les fonds : on annule le dépôt
            Bank.transfer(caisse, joueur, capital, "annulation du prêt de " + nom);
            return c.nom() + " n'a pas les fonds pour ce prêt.";
        }
        Loan l = new Loan();
        l.joueur = joueur;
        l.nom = nom;
        l.caisse = c.id();
        l.montant = montant;
        l.capital = capital;
        // restant starts at the full amount borrowed; the capital went to the caisse and does not
        // reduce it.
        l.restant = montant;
        l.mensualite = mensualite;
        // The starting month is stored so that finDeMois does not charge the loan in the month it
        // was granted.
        l.moisDebut = moisCourant(server);
        l.date = System.currentTimeMillis();
        prets.put(joueur, l);
        // Saving right after the transfers keeps the loan record in step with the money that
        // moved.
        save();
        return null;
    }

    /** Règle le retard (mensualités + pénalités) dans la caisse. */
    public static synchronized String reglerRetard(UUID joueur) {
        Loan l = prets.get(joueur);
        if (l == null) {
            return "Tu n'as aucun prêt en cours.";
        }
        if (l.enRetard <= 0) {
            return "Tu n'as aucun retard.";
        }
        LoanConfig.Caisse c = caisseDuPret(l);
        // aRegler gives the arrears plus the penalty at the configured percent, and the balance is
        // checked first so a player who is short is told the exact amount needed.
        long du = l.aRegler(LoanConfig.penaliteRetardPourcent);
        if (Bank.balance(joueur) < du) {
            return "Il te faut " + CurrencyConfig.format(du) + " pour régler ton retard (solde : "
                    + CurrencyConfig.format(Bank.balance(joueur)) + ").";
        }
        // Money moves before the Loan is updated, so a failed transfer leaves the arrears
        // unchanged.
        if (!Bank.transfer(joueur, compte(c), du, "retard du prêt de " + l.nom + " (pénalité comprise)")) {
            return "Le paiement a échoué.";
        }
        l.reglerRetard(LoanConfig.penaliteRetardPourcent);
        // Settling the arrears can clear the whole debt, and in that case the loan is removed
        // here.
        terminerSiSolde(l);
        save();
        return null;
    }

    /** Remboursement anticipé. */
    public static synchronized String rembourser(UUID joueur, long somme) {
        Loan l = prets.get(joueur);
        if (l == null) {
            return "Tu n'as aucun prêt en cours.";
        }
        // Early payment is refused while arrears exist, so it cannot be used to pass over the
        // penalty.
        if (l.enRetard > 0) {
            return "Règle d'abord ton retard : /banque pret payer";
        }
        // The amount is capped at restant, so asking to pay 500 with 300 left pays 300; input of
        // zero or less, or nothing left to pay, is rejected.
        long s = Math.min(somme, l.restant);
        if (s <= 0) {
            return "Montant invalide.";
        }
        if (Bank.balance(joueur) < s) {
            return "Solde insuffisant : tu as " + CurrencyConfig.format(Bank.balance(joueur)) + ".";
        }
        LoanConfig.Caisse c = caisseDuPret(l);
        // Same order as reglerRetard: the transfer comes first, then rembourserAvance, then
        // removal if nothing is left.
        if (!Bank.transfer(joueur, compte(c), s, "remboursement anticipé du prêt de " + l.nom)) {
            return "Le paiement a échoué.";
        }
        l.rembourserAvance(s);
        terminerSiSolde(l);
        save();
        return null;
    }

    /** Change la mensualité du prêt en cours. */
    public static synchronized String changerMensualite(UUID joueur, long mensualite) {
        Loan l = prets.get(joueur);
        if (l == null) {
            return "Tu n'as aucun prêt en cours.";
        }
        // Same bounds as verifier; the new value applies from the next finDeMois charge and does
        // not touch any arrears.
        if (mensualite < LoanConfig.mensualiteMinimum || mensualite > LoanConfig.mensualiteMaximum) {
            return "Le remboursement doit être entre " + CurrencyConfig.format(LoanConfig.mensualiteMinimum)
                    + " et " + CurrencyConfig.format(LoanConfig.mensualiteMaximum) + " par mois.";
        }
        l.mensualite = mensualite;
        save();
        return null;
    }

    /** Supprime le prêt du joueur sans remboursement. */
    public static synchronized Loan annuler(UUID joueur) {
        // Returns the removed loan, or null if there was none; no money moves, and the file is
        // written only when a loan was removed.
        Loan l = prets.remove(joueur);
        if (l != null) {
            save();
        }
        return l;
    }

    /**
     * Not synchronized itself; it is called from reglerRetard and rembourser, which already hold
     * the class lock.
     */
    private static void terminerSiSolde(Loan l) {
        if (l.solde()) {
            prets.remove(l.joueur);
            LOGGER.info("[DCSalary] Prêt de {} entièrement remboursé.", l.nom);
        }
    }

    public static LoanConfig.Caisse caisseDuPret(Loan l) {
        // A loan keeps its caisse id even after that caisse leaves the config.
        LoanConfig.Caisse c = LoanConfig.caisse(l.caisse);
        // When the id is no longer configured, a Caisse is rebuilt from the id alone with zero
        // funds, so compte can still find or create an account to receive payments.
        if (c != null) {
            return c;
        }
        // caisse absente de la config : on recrée une caisse virtuelle
        return new LoanConfig.Caisse(l.caisse, "Caisse " + l.caisse, l.caisse, "", 0L);
    }

    // =====================================================================================
    // Prélèvement mensuel
    // =====================================================================================

    public static long moisCourant(MinecraftServer server) {
        // The world fetched with class_1937.field_25179 supplies the tick value; if there is no
        // such world, the month is 0.
        class_3218 ow = server.method_3847(class_1937.field_25179);
        long day = ow != null ? ow.method_8532() / InGameTimeTracker.DAY_TICKS : 0L;
        // Days are divided by monthDays, kept at least 1 to avoid division by zero: day 95 with
        // 30-day months gives month 3.
        return day / Math.max(1, SalaryConfig.monthDays());
    }

    public static synchronized void finDeMois(MinecraftServer server, long mois) {
        // Months at or before the last one handled are ignored, so calling again for the same
        // month charges nothing.
        if (mois <= dernierMoisTraite) {
            return;
        }
        dernierMoisTraite = mois;
        int pct = LoanConfig.penaliteRetardPourcent;
        // Iterating over a copy lets paid-off loans be removed from prets inside the loop.
        for (Loan l : new ArrayList<>(prets.values())) {
            if (l.moisDebut >= mois || l.dernierMoisPreleve >= mois) {
                continue; // prêt créé ce mois-ci, ou mois déjà traité
            }
            // The month is recorded on the loan before charging, so this loan is not charged twice
            // for it.
            l.dernierMoisPreleve = mois;
            LoanConfig.Caisse c = caisseDuPret(l);
            // Kept so that a failed transfer below can set the late-month count to one more than
            // it was before this month.
            int moisRetardAvant = l.moisEnRetard;
            // prelever works from the player's balance and the penalty percent and returns whether
            // the instalment is paid, along with its total, principal and penalty.
            Loan.Prelevement p = l.prelever(Bank.balance(l.joueur), pct);
            // An unpaid instalment moves no money; the message reads enRetard and moisEnRetard
            // after prelever has run.
            if (!p.paye()) {
                prevenir(server, l.joueur, "\u00a7c[Banque] Solde insuffisant : ta mensualité de prêt ("
                        + CurrencyConfig.format(p.total()) + ") n'a pas été prélevée. Retard : "
                        + CurrencyConfig.format(l.enRetard) + " (" + l.moisEnRetard + " mois), pénalité "
                        + pct + " %. Règle-le avec /banque pret payer.");
                LOGGER.info("[DCSalary] Prêt de {} : mensualité impayée, {} mois de retard.",
                        l.nom, l.moisEnRetard);
            } else if (p.total() <= 0 || Bank.transfer(l.joueur, compte(c), p.total(),
                    "mensualité du prêt de " + l.nom + (p.penalite() > 0
                            ? " (dont pénalité " + p.penalite() + ")" : ""))) {
                // A total of zero or less counts as paid without calling Bank; in both paid cases
                // a loan with nothing left is removed and the player is told it is finished.
                if (l.solde()) {
                    prets.remove(l.joueur);
                    prevenir(server, l.joueur, "\u00a7a[Banque] Dernière mensualité prélevée ("
                            + CurrencyConfig.format(p.total()) + ") : ton prêt auprès de la "
                            + c.nom() + " est entièrement remboursé !");
                } else {
                    prevenir(server, l.joueur, "\u00a77[Banque] Mensualité de prêt prélevée : \u00a76"
                            + CurrencyConfig.format(p.total()) + "\u00a77. Reste à rembourser : \u00a76"
                            + CurrencyConfig.format(l.restant) + "\u00a77.");
                }
            } else {
                // le transfert a échoué : on annule le prélèvement
                l.restant += p.principal();
                // When the transfer fails, the principal is added back to restant and becomes the
                // arrears, the penalty is taken out of penalitesPayees, and the late-month count
                // becomes one more than before.
                l.enRetard = p.principal();
                l.penalitesPayees -= p.penalite();
                l.moisEnRetard = moisRetardAvant + 1;
                prevenir(server, l.joueur, "\u00a7c[Banque] Ta mensualité de prêt n'a pas pu être prélevée.");
            }
        }
        // A single save covers every loan charged and every message queued during the loop.
        save();
    }

    private static void prevenir(MinecraftServer server, UUID joueur, String msg) {
        // Online players get the message at once; for others it is queued and reaches the file at
        // the next save.
        class_3222 p = server.method_3760().method_14602(joueur);
        if (p != null) {
            p.method_7353(class_2561.method_43470(msg), false);
        } else {
            messages.computeIfAbsent(joueur, k -> new ArrayList<>()).add(msg);
        }
    }

    /** Messages hors-ligne + relance du retard à la connexion. */
    public static synchronized void onJoin(class_3222 player) {
        // Queued messages are removed before being shown, so each is delivered once, and the file
        // is saved only when some were pending.
        List<String> list = messages.remove(player.method_5667());
        if (list != null) {
            for (String m : list) {
                player.method_7353(class_2561.method_43470(m), false);
            }
            save();
        }
        Loan l = prets.get(player.method_5667());
        // The arrears reminder is never queued; it is rebuilt from aRegler, penalty included, on
        // every join while enRetard is positive.
        if (l != null && l.enRetard > 0) {
            player.method_7353(class_2561.method_43470("[Banque] Tu as "
                    + CurrencyConfig.format(l.aRegler(LoanConfig.penaliteRetardPourcent))
                    + " de retard sur ton prêt (pénalité comprise). Règle-le avec /banque pret payer.")
                    .method_27692(class_124.field_1061), false);
        }
    }
}
