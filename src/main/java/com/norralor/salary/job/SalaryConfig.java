/*
 * Holds the salary job configuration in static fields and fills them from the JSON file in the
 * loader's config directory. load() creates that file from defaultJson() when it is missing,
 * parses it, and hands the tree to applyJson(). applyJson() checks every setting, job and rule
 * into local variables and writes the static fields only at the end, so a parse failure leaves the
 * previous values in place. The getters read those fields, and jobs stays empty until load() has
 * run once. writeDefaults() only rewrites the file, so its values take effect on the next load().
 */
package com.norralor.salary.job;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration des métiers — fichier
 * config/norralor_salary/metiers.json.
 *
 * Ce fichier est la SEULE source de vérité : tout ce qui est ci-dessous par défaut est
 * écrit dans le JSON à la première exécution, puis rechargé depuis le fichier.
 *
 * Robustesse : si le fichier est illisible, l'ancienne configuration reste active et
 * une erreur claire est renvoyée. Les erreurs bénignes dans une règle ou un réglage sont
 * ignorées une à une avec un avertissement, plutôt que de remplacer tout par les défauts.
 */
public final class SalaryConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Config");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // --- Réglages ---
    private static int payStartHour = 8;
    private static int payEndHour = 21;

    /**
     * Like the other setting fields, this value only holds until the first successful applyJson(),
     * which overwrites it with the file's value or the fallback.
     */
    private static int monthDays = 30;
    private static int bonusEveryDays = 15;
    private static int bonusCoins = 3;
    /** Paiement instantané = chaque salaire est versé tout de suite, à toute heure. */
    private static boolean instantPay = true;
    /** Salaire fixe mensuel des joueurs sans métier (MoonCoins). Les primes sont réservées aux métiers. */
    private static int joblessFixed = 50;
    /** Jours in-game (20 min) de présence dans le mois pour le fixe COMPLET ; en dessous, au prorata. 0 = une visite suffit. */
    private static int presenceMinFixe = 10;
    /** Anciens métiers → métier qui les remplace. */
    private static Map<String, String> fusions = defaultFusions();

    /**
     * Each call builds a new mutable map, so applyJson() can store the result as the active table
     * without sharing it with defaultJson(), which calls this again.
     */
    private static Map<String, String> defaultFusions() {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("paysagiste", "builders");
        f.put("mineur", "bataillon_exploration");
        f.put("boulanger", "cuisinier");
        f.put("poissonnier", "cuisinier");
        f.put("tanneur", "fermier");
        f.put("apiculteur", "fermier");
        f.put("healer", "enchanteur");
        f.put("alchimiste", "enchanteur");
        f.put("libraire", "enchanteur");
        f.put("vendeur_armures", "forgeron");
        return f;
    }

    /**
     * Keys are the normalised ids from parseJob() (lower case, spaces turned into underscores),
     * and insertion order follows the file. applyJson() replaces the whole map rather than editing
     * it.
     */
    private static Map<String, JobDefinition> jobs = new LinkedHashMap<>();

    private SalaryConfig() {
    }

    /**
     * Only lower-casing is applied here, not the trim or space replacement from parseJob(), so
     * "Fermier" finds "fermier" but " fermier" does not.
     */
    public static JobDefinition getJob(String id) {
        return id == null ? null : jobs.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * The view wraps the values of the map that is current at call time. A later load() installs a
     * new map, so a view obtained before that keeps showing the old jobs.
     */
    public static Collection<JobDefinition> allJobs() {
        return Collections.unmodifiableCollection(jobs.values());
    }

    public static int payStartHour() {
        return payStartHour;
    }

    public static int payEndHour() {
        return payEndHour;
    }

    /** Nombre de jours par mois in-game. */
    public static int monthDays() {
        return monthDays;
    }

    public static int bonusEveryDays() {
        return bonusEveryDays;
    }

    public static int bonusCoins() {
        return bonusCoins;
    }

    /** Faut-il payer instantanément à chaque action, ou attendre les horaires de paie + la fin du mois ? */
    public static boolean instantPay() {
        return instantPay;
    }

    /** Fixe mensuel des joueurs sans métier. */
    public static int joblessFixed() {
        return joblessFixed;
    }

    /** Jours de présence in-game dans le mois pour le fixe complet (au prorata en dessous). */
    public static int presenceMinFixe() {
        return presenceMinFixe;
    }

    /** Métier qui remplace l'ancien métier donné, ou null. */
    public static String fusionTarget(String oldId) {
        // An id that is still a loaded job is never redirected, even if it also appears as a
        // fusion key.
        if (oldId == null || getJob(oldId) != null) {
            return null;
        }
        String to = fusions.get(oldId.toLowerCase(Locale.ROOT));
        // The target must exist as a loaded job, otherwise null is returned. With the default
        // table, "boulanger" gives "cuisinier" only while "cuisinier" is loaded and "boulanger" is
        // not.
        return to != null && getJob(to) != null ? getJob(to).id() : null;
    }

    /**
     * Heure du jour (0-23, repère Minecraft) → tick de l'horloge du monde.
     * La journée démarre 6 h : il faut donc décaler de 6.
     */
    public static long hourToTick(int hour) {
        // Shifts by six hours and wraps around the day: hour 6 gives tick 0, hour 8 gives
        // floorMod(2, 24) × 1000 = 2000, and hour 0 gives floorMod(-6, 24) = 18, so tick 18000.
        return Math.floorMod(hour - 6, 24) * 1000L;
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("norralor_salary").resolve("metiers.json");
    }

    /**
     * Charge le fichier, le crée s'il manque. Un fichier illisible ne vide jamais la
     * configuration déjà active.
     *
     * @return la liste des problèmes trouvés (vide = tout va bien).
     */
    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        Path file = file();

        // On a first run the defaults are written and then read back by the code below, so the
        // file and the active config come from the same parse.
        if (!Files.exists(file)) {
            try {
                Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaultJson(), w);
                }
                LOGGER.info("[DCSalary] Fichier créé : {}", file);
            } catch (Exception e) {
                problems.add("Impossible de créer " + file + " : " + e.getMessage());
                LOGGER.error("[DCSalary] Création de metiers.json impossible", e);
                // If the file cannot be created, the defaults are applied straight from memory and
                // the method returns before trying to read the missing file.
                applyJson(defaultJson(), problems); // on applique les défauts
                return problems;
            }
        }

        JsonObject root;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A top-level value that is not an object makes getAsJsonObject() throw, so it falls
            // into the same unreadable-file branch as a syntax error.
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            problems.add("metiers.json illisible (virgule, accolade ou guillemet manquant ?) : " + e.getMessage());
            LOGGER.error("[DCSalary] metiers.json illisible — configuration précédente conservée", e);
            // When nothing has been loaded yet, the defaults are applied so the server still has
            // jobs. Their problem list is thrown away because it describes the built-in JSON, not
            // the user's file.
            if (jobs.isEmpty()) {
                applyJson(defaultJson(), new ArrayList<>());
            }
            return problems;
        }

        // Problems from applyJson() are logged as warnings but do not stop the switch: bad entries
        // are dropped and the rest still becomes active.
        applyJson(root, problems);
        problems.forEach(p -> LOGGER.warn("[DCSalary] metiers.json : {}", p));
        LOGGER.info("[DCSalary] {} métiers chargés.", jobs.size());
        return problems;
    }

    /** Valide puis applique. N'écrase la config active qu'à la toute fin. */
    private static void applyJson(JsonObject root, List<String> problems) {
        // --- Réglages ---
        int start = payStartHour;
        // Pay hours, month length and bonus start from the active values, so a missing key keeps
        // what was loaded before. Instant pay, the jobless fixed pay and the presence days start
        // from true, 50 and 10.
        int end = payEndHour;
        int days = monthDays;
        int every = bonusEveryDays;
        int coins = bonusCoins;
        boolean instant = true;
        int jobless = 50;
        int presence = 10;
        if (root.has("reglages") && root.get("reglages").isJsonObject()) {
            JsonObject s = root.getAsJsonObject("reglages");
            start = readInt(s, "heure_debut_paie", start, 0, 23, problems, "réglages : ");
            end = readInt(s, "heure_fin_paie", end, 0, 23, problems, "réglages : ");
            days = readInt(s, "jours_par_mois", days, 1, 365, problems, "réglages : ");
            every = readInt(s, "bonus_tous_les_jours", every, 0, 365, problems, "réglages : ");
            coins = readInt(s, "bonus_montant", coins, 0, 100000, problems, "réglages : ");
            jobless = readInt(s, "fixe_sans_metier", jobless, 0, 1_000_000, problems, "réglages : ");
            presence = readInt(s, "jours_presence_fixe_complet", presence, 0, 365, problems, "réglages : ");
            // A value that cannot be read as a boolean is reported, and instant keeps its starting
            // value.
            if (s.has("paiement_instantane")) {
                try {
                    instant = s.get("paiement_instantane").getAsBoolean();
                } catch (Exception e) {
                    problems.add("réglages : \"paiement_instantane\" doit valoir true ou false");
                }
            }
        }

        // --- Métiers : chaque règle est validée à part, une erreur ignore la règle et pas le métier ---
        Map<String, JobDefinition> loaded = new LinkedHashMap<>();
        // Jobs are numbered by position, counting non-objects too, so "métier n°3" in a message
        // points at the third array entry.
        if (root.has("metiers") && root.get("metiers").isJsonArray()) {
            int n = 0;
            for (JsonElement el : root.getAsJsonArray("metiers")) {
                n++;
                if (!el.isJsonObject()) {
                    problems.add("métier n°" + n + " : ce n'est pas un objet { }");
                    continue;
                }
                JobDefinition job = parseJob(el.getAsJsonObject(), n, problems);
                if (job == null) {
                    continue;
                }
                // Duplicates are compared after normalisation, so "Fermier" and "fermier" collide,
                // and the first one in the array wins.
                if (loaded.containsKey(job.id())) {
                    problems.add("métier \"" + job.id() + "\" en double : le second est ignoré");
                    continue;
                }
                loaded.put(job.id(), job);
            }
        } else {
            problems.add("section \"metiers\" absente : aucun métier chargé");
        }

        // --- Fusions ---
        Map<String, String> fus = defaultFusions();
        // A "fusions" object in the file replaces the whole default table, not just the keys it
        // names. Without that object the default table is kept.
        if (root.has("fusions") && root.get("fusions").isJsonObject()) {
            fus = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("fusions").entrySet()) {
                // The underscore test runs on the raw key before trimming, so " _note" is not
                // skipped.
                if (e.getKey().startsWith("_")) {
                    continue; // commentaires ignorés
                }
                try {
                    // Keys and values are trimmed and lower-cased so they match the normalised job
                    // ids used by getJob().
                    fus.put(e.getKey().trim().toLowerCase(Locale.ROOT),
                            e.getValue().getAsString().trim().toLowerCase(Locale.ROOT));
                } catch (Exception ex) {
                    problems.add("fusions : \"" + e.getKey() + "\" doit valoir un id de métier entre guillemets");
                }
            }
        }
        // Une fusion vers un métier inexistant est signalée (jamais silencieuse).
        for (Map.Entry<String, String> e : fus.entrySet()) {
            // An entry is reported only when the file has a "fusions" key and neither the old id
            // nor its target is among the jobs just loaded.
            if (!loaded.containsKey(e.getKey()) && !loaded.containsKey(e.getValue())
                    && root.has("fusions")) {
                problems.add("fusions : \"" + e.getKey() + "\" → \"" + e.getValue() + "\" : ce métier n'existe pas");
            }
        }

        // Tout a été validé : on bascule.
        payStartHour = start;
        payEndHour = end;
        monthDays = days;
        bonusEveryDays = every;
        bonusCoins = coins;
        instantPay = instant;
        joblessFixed = jobless;
        presenceMinFixe = presence;
        fusions = fus;
        jobs = loaded;
    }

    /** Construit un métier. Null si l'id manque ou est invalide. Les règles invalides sont ignorées. */
    private static JobDefinition parseJob(JsonObject o, int n, List<String> problems) {
        // readString() also returns null for an explicit JSON null or a value it cannot read, so
        // all of these are reported here as a missing id.
        String id = readString(o, "id");
        if (id == null || id.isBlank()) {
            problems.add("métier n°" + n + " : \"id\" manquant");
            return null;
        }
        // For example " Bataillon Exploration" becomes "bataillon_exploration" before the
        // character check.
        id = id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (!id.matches("[a-z0-9_\\-]+")) {
            problems.add("métier \"" + id + "\" : l'id ne doit contenir que a-z, 0-9, _ ou - (sans accent)");
            return null;
        }
        String name = readString(o, "nom");
        if (name == null || name.isBlank()) {
            // Without a display name the job falls back to showing its id.
            name = id;
        }
        boolean always = false;
        // A bad value here is reported but the job is kept, with payable_24h left at false.
        if (o.has("payable_24h")) {
            try {
                always = o.get("payable_24h").getAsBoolean();
            } catch (Exception e) {
                problems.add("métier \"" + id + "\" : \"payable_24h\" doit valoir true ou false");
            }
        }
        // A missing monthly fixed pay means 0 for this job, and a value outside 0 to 1,000,000 is
        // reported and replaced by 0.
        int fixed = readInt(o, "fixe_mensuel", 0, 0, 1_000_000, problems, "métier \"" + id + "\" : ");

        List<SalaryRule> rules = new ArrayList<>();
        if (o.has("regles") && o.get("regles").isJsonArray()) {
            int k = 0;
            for (JsonElement re : o.getAsJsonArray("regles")) {
                k++;
                String where = "métier \"" + id + "\", règle n°" + k;
                if (!re.isJsonObject()) {
                    problems.add(where + " : ce n'est pas un objet { }");
                    continue;
                }
                JsonObject r = re.getAsJsonObject();
                // Matching is case-insensitive and trims spaces, so "vente_bois " resolves to
                // VENTE_BOIS. An unknown name drops only this rule, not the job.
                SalaryTrigger trigger = SalaryTrigger.fromString(readString(r, "declencheur"));
                if (trigger == null) {
                    problems.add(where + " : déclencheur inconnu \"" + readString(r, "declencheur") + "\" (règle ignorée)");
                    continue;
                }
                // Paiement de la règle : IMMEDIAT (défaut) ou FIN_DE_MOIS (versé en fin de mois).
                PaymentSchedule sched = PaymentSchedule.IMMEDIAT;
                if (r.has("paiement")) {
                    sched = PaymentSchedule.fromString(readString(r, "paiement"));
                    if (sched == null) {
                        problems.add(where + " : paiement \"" + readString(r, "paiement") + "\" inconnu, IMMEDIAT utilisé");
                        sched = PaymentSchedule.IMMEDIAT;
                    }
                }
                // A threshold below 1 is refused, so there is always at least one action per
                // payment. A missing amount means the rule pays 0.
                int threshold = readInt(r, "seuil", 1, 1, 1_000_000, problems, where + " : ");
                int reward = readInt(r, "montant", 0, 0, 1_000_000, problems, where + " : ");
                boolean deco;
                try {
                    // Unlike payable_24h, a malformed bloc_deco drops the whole rule instead of
                    // falling back to false.
                    deco = r.has("bloc_deco") && r.get("bloc_deco").getAsBoolean();
                } catch (Exception e) {
                    problems.add(where + " : \"bloc_deco\" doit valoir true ou false (règle ignorée)");
                    continue;
                }
                rules.add(new SalaryRule(trigger, threshold, reward, deco, sched));
            }
        }
        // List.copyOf gives an unmodifiable list, so the rules of a loaded job cannot be changed
        // after parsing.
        return new JobDefinition(id, name, always, fixed, List.copyOf(rules));
    }

    private static String readString(JsonObject o, String key) {
        // Callers get null both for an absent key and for a value that cannot be turned into text.
        // They treat both as missing.
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        try {
            return o.get(key).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static int readInt(JsonObject o, String key, int def, int min, int max, List<String> problems, String where) {
        // Only an absent key falls back silently. An explicit null is present, so getAsInt()
        // throws and it is reported as not an integer.
        if (!o.has(key)) {
            return def;
        }
        try {
            int v = o.get(key).getAsInt();
            // Bounds are inclusive. For example jours_par_mois = 0 with limits 1–365 adds a
            // problem and returns the caller's default.
            if (v < min || v > max) {
                problems.add(where + "\"" + key + "\" = " + v + " hors limites (" + min + "–" + max + "), " + def + " utilisé");
                return def;
            }
            return v;
        } catch (Exception e) {
            problems.add(where + "\"" + key + "\" doit être un nombre entier, " + def + " utilisé");
            return def;
        }
    }

    /**
     * Sauvegarde le fichier actuel dans *.json.sauvegarde-DATE (s'il existe) puis écrit les
     * défauts.
     *
     * @return le chemin du fichier de sauvegarde, ou null s'il n'y avait pas de fichier à sauvegarder.
     */
    public static Path writeDefaults() throws IOException {
        Path file = file();
        Path backup = null;
        if (Files.exists(file)) {
            // The pattern yyyyMMdd-HHmmss gives each backup a name that sorts by time, next to
            // metiers.json in the same directory.
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            backup = file.resolveSibling("metiers.json.sauvegarde-" + stamp);
            // The copy is made before the overwrite below, so an I/O error here throws before the
            // current file is touched.
            Files.copy(file, backup);
        }
        Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(defaultJson(), w);
        }
        // The active configuration is unchanged until load() runs again.
        return backup;
    }

    /**
     * LA configuration d'origine, écrite dans le JSON. Mettre à jour aussi les valeurs par
     * défaut des champs ci-dessus (elles ne servent qu'avant le premier chargement du fichier).
     */
    private static JsonObject defaultJson() {
        JsonObject root = new JsonObject();

        // The help lines sit under "_aide", a key that applyJson() never reads, so they do not
        // affect loading.
        JsonArray aide = new JsonArray();
        aide.add("Après modification : /salary recharger (OP), pas besoin de redémarrer.");
        aide.add("seuil = nombre d'actions (ou d'objets vendus) pour être payé ; montant = MoonCoins versés dans la banque à chaque seuil atteint.");
        aide.add("Ventes : le seuil compte des OBJETS. 1 stack = 64, sauf objets qui s'empilent par 16 (œufs, bouteilles de miel…) : 3 stacks d'œufs = 48.");
        aide.add("fixe_mensuel : MoonCoins versés à chaque fin de mois in-game (jours_par_mois) aux joueurs de ce métier venus pendant le mois, même hors ligne.");
        aide.add("fixe_sans_metier (réglages) : salaire fixe mensuel des joueurs sans métier. Les primes (règles) sont réservées aux métiers.");
        aide.add("jours_presence_fixe_complet (réglages) : jours in-game (20 min chacun) de présence dans le mois pour toucher tout le fixe ; en dessous, au prorata. 0 = une visite suffit.");
        aide.add("fusions : ancien id de métier → nouveau. Un joueur dont le métier n'existe plus passe automatiquement au nouveau.");
        aide.add("paiement_instantane (réglages) : true = chaque salaire est versé tout de suite, à toute heure. false = horaires de paie et règles FIN_DE_MOIS.");
        aide.add("paiement (si paiement_instantane = false) : IMMEDIAT (tout de suite, ou au début de la paie si hors horaires) ou FIN_DE_MOIS.");
        aide.add("payable_24h (si paiement_instantane = false) : true = payé même en dehors des horaires de paie.");
        aide.add("bloc_deco : true = donne aussi un bloc décoratif au hasard à chaque paiement.");
        aide.add("id : minuscules sans accent ni espace. Changer un id retire le métier aux joueurs qui l'avaient (sauf fusion).");
        aide.add("bonus_tous_les_jours / bonus_montant : prime en MoonCoins pour tous les joueurs connectés (0 = désactivé).");
        aide.add("Seuls POISSON_PECHE et MINERAI_MINE sont détectés par ce mod ; les ventes VENTE_* sont envoyées par le marchand (Dynasty Commerce), CONSTRUCTION par Dynasty Chantiers ; le reste avec /salary logfor <joueur> <declencheur> [quantite].");
        aide.add("Ingénieur : SYSTEME_REDSTONE avec seuil 1 et montant 1 → la quantité enregistrée est la prime en MoonCoins (prix du catalogue).");
        StringBuilder trig = new StringBuilder("Déclencheurs : ");
        for (SalaryTrigger t : SalaryTrigger.values()) {
            trig.append(t.name()).append(", ");
        }
        // Drops the trailing ", " from the last enum name. The list is built from
        // SalaryTrigger.values(), so it follows that enum.
        aide.add(trig.substring(0, trig.length() - 2));
        root.add("_aide", aide);

        // These values match the initial field values at the top of the class, so a fresh file and
        // an unloaded config pay the same way.
        JsonObject s = new JsonObject();
        s.addProperty("paiement_instantane", true);
        s.addProperty("heure_debut_paie", 8);
        s.addProperty("heure_fin_paie", 21);
        s.addProperty("jours_par_mois", 30);
        s.addProperty("bonus_tous_les_jours", 15);
        s.addProperty("bonus_montant", 3);
        s.addProperty("fixe_sans_metier", 50);
        s.addProperty("jours_presence_fixe_complet", 10);
        root.add("reglages", s);

        JsonObject fus = new JsonObject();
        defaultFusions().forEach(fus::addProperty);
        root.add("fusions", fus);

        // Fixe mensuel par défaut de chaque métier (MoonCoins).
        final int FIXE = 150;

        // Every trigger name below has to be a SalaryTrigger constant, otherwise parseJob() drops
        // that rule when the file is read back. Thresholds count items, for example 48 eggs is
        // three stacks of 16.
        JsonArray m = new JsonArray();
        // --- Builders ---
        m.add(job("builders", "Builder", false, FIXE, rule("CONSTRUCTION", 1, 10)));
        // --- Bataillon d'Exploration ---
        m.add(job("bataillon_exploration", "Bataillon d'Exploration", true, FIXE,
                rule("JOUR_EXPLORATION", 2, 1),
                rule("VENTE_PIERRE", 192, 1), rule("VENTE_MINERAI", 64, 1), rule("VENTE_NETHERITE", 10, 1)));
        // --- Ingénieur (prime = prix du catalogue en MoonCoins) ---
        m.add(job("ingenieur", "Ingénieur", false, FIXE, rule("SYSTEME_REDSTONE", 1, 1)));
        // --- Maréchal-Ferrant ---
        m.add(job("marechal_ferrant", "Maréchal-Ferrant", false, FIXE,
                rule("VENTE_CHEVAL", 1, 2), rule("VENTE_LAISSE", 32, 1), rule("VENTE_CUIR", 32, 1),
                rule("VENTE_POMME", 128, 1), rule("VENTE_ARMURE_MONTURE", 10, 1), rule("VENTE_ETIQUETTE", 10, 1)));
        // --- Enchanteur ---
        m.add(job("enchanteur", "Enchanteur", false, FIXE,
                rule("JOUR_EXPLORATION", 2, 1), rule("VENTE_LIVRE", 64, 1),
                rule("VENTE_LIVRE_ENCHANTE", 32, 1), rule("VENTE_POTION", 64, 1)));
        // --- Fermier ---
        m.add(job("fermier", "Fermier", false, FIXE,
                rule("VENTE_RECOLTE", 320, 1), rule("VENTE_GRAINE", 640, 1),
                rule("VENTE_MIEL", 80, 1), rule("VENTE_LAINE", 128, 1), rule("VENTE_OEUF", 48, 1)));
        // --- Cuisinier ---
        m.add(job("cuisinier", "Cuisinier", false, FIXE,
                rule("PLAT_CUISINE", 50, 1), rule("VENTE_PLAT", 64, 1),
                rule("VENTE_VIANDE_CUITE", 64, 1), rule("VENTE_OEUF", 48, 1)));
        // --- Forgeron ---
        m.add(job("forgeron", "Forgeron", false, FIXE,
                rule("VENTE_ARMURE", 64, 1), rule("VENTE_ARME_ENCHANTEE", 10, 1),
                rule("VENTE_ARME", 64, 1)));
        // --- Bûcheron ---
        m.add(job("bucheron", "Bûcheron", false, FIXE,
                rule("VENTE_BOIS", 320, 1), rule("VENTE_MENUISERIE", 320, 1),
                rule("VENTE_BOIS_RARE", 320, 2), rule("VENTE_MENUISERIE_RARE", 320, 2)));
        root.add("metiers", m);
        return root;
    }

    /**
     * Takes rules as varargs so each default job fits in one expression. It writes the same keys
     * parseJob() reads, including an explicit payable_24h.
     */
    private static JsonObject job(String id, String name, boolean always, int fixed, JsonObject... rules) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("nom", name);
        j.addProperty("payable_24h", always);
        j.addProperty("fixe_mensuel", fixed);
        JsonArray arr = new JsonArray();
        for (JsonObject r : rules) {
            arr.add(r);
        }
        j.add("regles", arr);
        return j;
    }

    private static JsonObject rule(String trigger, int threshold, int reward) {
        JsonObject r = new JsonObject();
        r.addProperty("declencheur", trigger);
        r.addProperty("seuil", threshold);
        r.addProperty("montant", reward);
        // Every default rule writes bloc_deco and paiement explicitly, so both keys appear in the
        // generated file, ready to edit.
        r.addProperty("bloc_deco", false);
        r.addProperty("paiement", "IMMEDIAT");
        return r;
    }

    /** Passe une règle en FIN_DE_MOIS (accumulée sur le mois, versée une fois). */
    private static JsonObject monthly(JsonObject rule) {
        // Changes the given object in place and returns that same object, so it can wrap a
        // rule(...) call inside job(...).
        rule.addProperty("paiement", "FIN_DE_MOIS");
        return rule;
    }
}
