package com.norralor.salary.economy;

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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Réglages de la banque et des prêts : caisses de ville et barème des prêts
 * « sans intérêt ». Fichier JSON :
 * {@code config/norralor_salary/prets.json}.
 *
 * Les caisses se définissent par la VILLE : le compte en banque est « Caisse
 * de <ville> » (le même que celui alimenté par les ventes de maisons Home
 * Sweet Home).
 */
public final class LoanConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Prets");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Une caisse de ville : un compte en banque nommé « Caisse de <ville> ».
     *
     * @param id     repère interne (un mot en minuscules)
     * @param nom    affiché
     * @param ville  nom EXACT de la ville (comme dans {@code /city list})
     * @param uuid   laisser vide : le compte est trouvé par son nom. À remplir
     *               seulement si {@code /banque caisse} signale un compte nouveau
     * @param fonds  argent donné à la caisse par la config
     */
    public record Caisse(String id, String nom, String ville, String uuid, long fonds) {
        /** Nom exact du compte en banque. */
        public String compte() {
            // The city-fund classification in Economie depends on this exact "Caisse de " prefix.
            return "Caisse de " + ville;
        }
    }

    /** Un prêt tout prêt que la ville propose (pensé pour les PNJ). */
    public record Offre(String nom, long montant, long capital) {}

    // ---- barème ----
    /** Interrupteur global des prêts. */
    public static boolean actif = true;
    /** Plus petit prêt accordé, en MoonCoins. */
    public static long empruntMinimum = 100;
    /** Plus grand prêt accordé, en MoonCoins. */
    public static long empruntMaximum = 2_000;

    /**
     * Apport minimum, en % de la somme empruntée, versé à la caisse à la
     * signature et jamais rendu. 0 = rien d'obligatoire.
     */
    public static int capitalMinimumPourcent = 20;

    /** Mensualité la plus petite que le joueur peut choisir. */
    public static long mensualiteMinimum = 50;
    /** Mensualité la plus grande que le joueur peut choisir. */
    public static long mensualiteMaximum = 100;
    /** Pénalité de retard en pourcentage : appliquée au retard cumulé quand il est réglé. */
    public static int penaliteRetardPourcent = 10;
    /** Réserve gardée dans la caisse. */
    public static long reserveCaisse = 0;
    /** Caisse utilisée quand le joueur n'a pas de ville. */
    public static String caisseParDefaut = "coven";
    /**
     * true = on n'emprunte qu'à la caisse de sa ville (meta LuckPerms « ville »).
     */
    public static boolean seulementSaVille = true;

    /** Caisses, par id. */
    public static final Map<String, Caisse> caisses = new LinkedHashMap<>();
    /** Prêts tout prêts (optionnels, pour les PNJ). */
    public static final List<Offre> offres = new ArrayList<>();

    static {
        // Fills the funds and offers at class load, so they are never empty before load() runs.
        defaults();
    }

    private LoanConfig() {}

    private static void defaults() {
        caisses.clear();
        caisses.put("coven", new Caisse("coven", "Caisse Coven", "MoonSisters Coven", "", 0));
        caisses.put("lindon", new Caisse("lindon", "Caisse Lindon", "les Fils du Lindon", "", 0));
        offres.clear();
        offres.add(new Offre("Petit prêt", 500, 100));
        offres.add(new Offre("Prêt moyen", 1_000, 200));
        offres.add(new Offre("Grand prêt", 2_000, 400));
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("norralor_salary").resolve("prets.json");
    }

    /** Caisse d'id donné (ou nom de ville / de caisse), ou null. */
    public static Caisse caisse(String id) {
        if (id == null) return null;
        // Ids are stored lower-case by load(), so an exact id lookup is tried first.
        Caisse c = caisses.get(id.toLowerCase(Locale.ROOT));
        if (c != null) return c;
        // Falls back to the normalized city name or fund name. The first match in insertion order
        // wins.
        String n = normalize(id);
        for (Caisse k : caisses.values()) {
            if (normalize(k.ville()).equals(n) || normalize(k.nom()).equals(n)) return k;
        }
        return null;
    }

    /** Caisse gérée par une ville (casse/accents ignorés). */
    public static Caisse caisseDeVille(String ville) {
        // A null or blank city gives null. Falling back to caisseParDefaut is left to the caller.
        if (ville == null || ville.isBlank()) return null;
        String n = normalize(ville);
        for (Caisse k : caisses.values()) {
            if (normalize(k.ville()).equals(n)) return k;
        }
        return null;
    }

    public static String normalize(String s) {
        // NFD splits accented letters so the marks can be dropped. Each run of other characters
        // becomes one space, trimmed: "Château-Neuf!" gives "chateau neuf".
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    // ---- chargement / écriture ----

    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        Path f = file();
        try {
            // First run: only the funds and offers are reset to their defaults. The scalar
            // settings keep their current values and are written as they are.
            if (!Files.exists(f)) {
                defaults();
                Files.createDirectories(f.getParent());
                try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                    GSON.toJson(toJson(), w);
                }
                return problems;
            }
            JsonObject o;
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                o = JsonParser.parseReader(r).getAsJsonObject();
            }

            // Every key is optional. A missing key keeps the value currently in memory, not the
            // built-in default.
            if (o.has("actif")) actif = o.get("actif").getAsBoolean();
            if (o.has("emprunt_minimum"))
                empruntMinimum = Math.max(1, o.get("emprunt_minimum").getAsLong());
            // Bounded by the minimum read just above, so emprunt_minimum must be read before
            // emprunt_maximum. The same holds for the monthly payment bounds.
            if (o.has("emprunt_maximum"))
                empruntMaximum = Math.max(empruntMinimum, o.get("emprunt_maximum").getAsLong());
            if (o.has("capital_minimum_pourcent"))
                capitalMinimumPourcent = clamp(o.get("capital_minimum_pourcent").getAsInt(), 0, 100);
            if (o.has("mensualite_minimum"))
                mensualiteMinimum = Math.max(1, o.get("mensualite_minimum").getAsLong());
            if (o.has("mensualite_maximum"))
                mensualiteMaximum = Math.max(mensualiteMinimum,
                        o.get("mensualite_maximum").getAsLong());
            if (o.has("penalite_retard_pourcent"))
                penaliteRetardPourcent = clamp(o.get("penalite_retard_pourcent").getAsInt(), 0, 100);
            if (o.has("reserve_caisse"))
                reserveCaisse = Math.max(0, o.get("reserve_caisse").getAsLong());
            if (o.has("caisse_par_defaut"))
                caisseParDefaut = o.get("caisse_par_defaut").getAsString().toLowerCase(Locale.ROOT);
            if (o.has("seulement_sa_ville"))
                seulementSaVille = o.get("seulement_sa_ville").getAsBoolean();

            if (o.has("caisses") && o.get("caisses").isJsonObject()) {
                Map<String, Caisse> lu = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("caisses").entrySet()) {
                    // Keys differing only by case collapse to one id, and the later one wins.
                    String id = e.getKey().toLowerCase(Locale.ROOT);
                    // Keys starting with "_" are skipped, so they can hold notes.
                    if (id.startsWith("_")) continue;
                    // A value that is not an object throws and ends the whole load in the catch
                    // below.
                    JsonObject c = e.getValue().getAsJsonObject();
                    String ville = str(c, "ville", "");
                    if (ville.isBlank()) {
                        problems.add("prets.json : la caisse « " + id
                                + " » n'a pas de « ville », ignorée.");
                        continue;
                    }
                    String uuid = str(c, "uuid", "").trim();
                    if (!uuid.isEmpty()) {
                        try {
                            // The UUID is only validated here. It is stored as text, and an
                            // invalid one becomes empty so the account is found by name.
                            UUID.fromString(uuid);
                        } catch (IllegalArgumentException ex) {
                            problems.add("prets.json : uuid invalide pour la caisse « " + id
                                    + " », recherche par nom.");
                            uuid = "";
                        }
                    }
                    long fonds = c.has("fonds") ? Math.max(0, c.get("fonds").getAsLong()) : 0L;
                    lu.put(id, new Caisse(id,
                            str(c, "nom", "Caisse " + id), ville, uuid, fonds));
                }
                // An empty or fully invalid list keeps the previous funds rather than leaving
                // none.
                if (lu.isEmpty()) {
                    problems.add("prets.json : aucune caisse valide, caisses précédentes conservées.");
                } else {
                    caisses.clear();
                    caisses.putAll(lu);
                }
            }

            // Only reported. The unknown id is kept as it is.
            if (!caisses.containsKey(caisseParDefaut)) {
                problems.add("prets.json : caisse_par_defaut « " + caisseParDefaut + " » inconnue.");
            }

            // Unlike the funds, offers are replaced outright, even by an empty array.
            if (o.has("offres") && o.get("offres").isJsonArray()) {
                List<Offre> lu = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("offres")) {
                    if (!e.isJsonObject()) continue;
                    JsonObject c = e.getAsJsonObject();
                    if (!c.has("montant")) continue;
                    long montant = c.get("montant").getAsLong();
                    // Without a "capital" key, the minimum contribution is computed from the
                    // percentage loaded above: 1 000 at 20 % gives 200.
                    long capital = c.has("capital") ? c.get("capital").getAsLong()
                            : Loan.capitalMinimum(montant, capitalMinimumPourcent);
                    lu.add(new Offre(str(c, "nom", "Prêt de " + montant), montant, capital));
                }
                offres.clear();
                offres.addAll(lu);
            }
        } catch (Exception e) {
            problems.add("prets.json illisible, réglages précédents conservés : " + e.getMessage());
            LOGGER.error("[DCSalary] prets.json illisible", e);
        }
        return problems;
    }

    private static String str(JsonObject o, String k, String def) {
        // A JSON null is treated like a missing key.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static JsonObject toJson() {
        JsonObject o = new JsonObject();

        JsonArray aide = new JsonArray();
        aide.add("Caisses de ville et prêts sans intérêt. Après modification : /salary recharger.");
        aide.add("caisses.<id>.ville : nom EXACT de la ville (comme dans /city list). Le compte en banque est « Caisse de <ville> »,");
        aide.add("  le même que celui de Dynasty Home Sweet Home (l'argent des maisons vendues y arrive).");
        aide.add("caisses.<id>.uuid : à laisser vide (le compte est trouvé par son nom). À remplir seulement si /banque caisse");
        aide.add("  indique un compte « nouveau » alors que la caisse existe déjà dans banque.json.");
        aide.add("caisses.<id>.fonds : argent donné à la caisse par la config. Si tu l'augmentes, seule la différence est versée");
        aide.add("  (une seule fois). Le baisser ne retire rien : utilise /banque caisse prelever.");
        aide.add("capital_minimum_pourcent : apport minimum exigé, en % de la somme empruntée. Le capital est versé à la caisse (non rendu).");
        aide.add("mensualite_minimum / mensualite_maximum : le joueur choisit sa mensualité entre ces deux valeurs.");
        aide.add("Mensualités prélevées à la fin de chaque mois in-game (même heure que le salaire fixe), à partir du mois suivant l'emprunt.");
        aide.add("penalite_retard_pourcent : appliquée au retard cumulé quand il est réglé (10 % : 1 mois de 50 → 55, 2 mois → 110).");
        aide.add("seulement_sa_ville : true = on n'emprunte qu'à la caisse de sa ville (meta LuckPerms « ville »). Sans ville : caisse_par_defaut.");
        aide.add("offres : prêts tout prêts affichés par /banque pret offres (pratique pour les PNJ EasyNPC).");
        // load() never reads "_aide", so these lines are only help for whoever edits the file.
        o.add("_aide", aide);

        o.addProperty("actif", actif);
        o.addProperty("emprunt_minimum", empruntMinimum);
        o.addProperty("emprunt_maximum", empruntMaximum);
        o.addProperty("capital_minimum_pourcent", capitalMinimumPourcent);
        o.addProperty("mensualite_minimum", mensualiteMinimum);
        o.addProperty("mensualite_maximum", mensualiteMaximum);
        o.addProperty("penalite_retard_pourcent", penaliteRetardPourcent);
        o.addProperty("reserve_caisse", reserveCaisse);
        o.addProperty("caisse_par_defaut", caisseParDefaut);
        o.addProperty("seulement_sa_ville", seulementSaVille);

        JsonObject cs = new JsonObject();
        for (Caisse c : caisses.values()) {
            JsonObject j = new JsonObject();
            j.addProperty("nom", c.nom());
            j.addProperty("ville", c.ville());
            j.addProperty("uuid", c.uuid());
            j.addProperty("fonds", c.fonds());
            cs.add(c.id(), j);
        }
        o.add("caisses", cs);

        JsonArray of = new JsonArray();
        for (Offre f : offres) {
            JsonObject j = new JsonObject();
            j.addProperty("nom", f.nom());
            j.addProperty("montant", f.montant());
            j.addProperty("capital", f.capital());
            of.add(j);
        }
        o.add("offres", of);

        return o;
    }
}
