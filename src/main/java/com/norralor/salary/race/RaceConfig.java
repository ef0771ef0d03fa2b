/*
 * Loads the playable races from a JSON file under the config directory, writing a default file
 * first if none exists, and keeps them in static state (race map, per-player maximum, free-choice
 * flag) that the static getters read. load() reads and parses the file, then apply() checks each
 * entry and collects readable problem messages instead of throwing. apply() only swaps in the new
 * values at its end. If reading or parsing fails, the previous races stay, or the built-in
 * defaults are applied when nothing was loaded yet.
 */
package com.norralor.salary.race;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Les races/groupes jouables, lus dans <code>config/norralor_salary/races.json</code>
 * (créé avec les 9 races par défaut s'il manque). Un joueur peut cumuler
 * {@link #maxPerPlayer()} races. Si le fichier est illisible, les races chargées
 * précédemment sont conservées.
 */
public final class RaceConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Races");
    /**
     * Pretty printing keeps the generated default file easy to edit; disabling HTML escaping keeps
     * characters such as '<' and '|' in the help text literal instead of unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The id is the normalized map key. The color is either the parsed value or field_1068 when
     * the file gives none or an unknown one.
     */
    public record Race(String id, String name, class_124 color) {}

    /**
     * Insertion order preserves the order of the file for all(). apply() replaces this reference
     * rather than mutating the map.
     */
    private static Map<String, Race> races = new LinkedHashMap<>();
    /**
     * Holds 2 until a load happens; apply() clamps the file value into 1..5.
     */
    private static int maxPerPlayer = 2;
    /**
     * false (défaut) : un joueur remplit ses emplacements vides lui-même, mais seul un
     * admin retire une race. true : chaque joueur gère librement ses races.
     */
    private static boolean freeChoice = false;

    private RaceConfig() {}

    /**
     * Trims and lowercases, so " Elfe " finds "elfe", but spaces are not turned into underscores
     * as apply() does. A null id returns null without a lookup.
     */
    public static Race get(String id) {
        return id == null ? null : races.get(id.trim().toLowerCase(Locale.ROOT));
    }

    public static Collection<Race> all() {
        // Read-only view over the current map; after a reload a view taken earlier still reflects
        // the old map.
        return Collections.unmodifiableCollection(races.values());
    }

    public static int maxPerPlayer() {
        return maxPerPlayer;
    }

    public static boolean freeChoice() {
        return freeChoice;
    }

    /** Nom affichable d'une race, ou l'id lui-même si la race est inconnue. */
    public static String nameOf(String id) {
        Race r = get(id);
        return r != null ? r.name() : id;
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("norralor_salary").resolve("races.json");
    }

    /**
     * Returns the problem messages, empty when the file is fully valid, and also logs them.
     */
    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        Path f = file();
        JsonObject root;
        try {
            // On first run the parent folders and default file are created so the read below
            // always finds a file.
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaultJson(), w);
                }
            }
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws when the root is not an object, which lands in the same
                // catch as I/O or syntax errors.
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            problems.add("races.json illisible, races précédentes conservées : " + e.getMessage());
            LOGGER.error("[DCSalary] races.json illisible", e);
            // The default is applied only when no races exist yet, and the problems from that
            // apply are discarded.
            if (races.isEmpty()) {
                apply(defaultJson(), new ArrayList<>());
            }
            return problems;
        }
        apply(root, problems);
        problems.forEach(p -> LOGGER.warn("[DCSalary] races.json : {}", p));
        LOGGER.info("[DCSalary] {} races chargées (max {} par joueur).", races.size(), maxPerPlayer);
        return problems;
    }

    /**
     * Values are built in locals and the three static fields are assigned together at the end.
     */
    private static void apply(JsonObject root, List<String> problems) {
        int max = 2;
        boolean free = false;
        try {
            if (root.has("max_par_joueur")) {
                // Clamps to 1..5, so 0 gives 1, 9 gives 5 and 3 stays 3. A non-numeric value
                // throws before choix_libre is read, leaving both at 2 and false.
                max = Math.max(1, Math.min(5, root.get("max_par_joueur").getAsInt()));
            }
            if (root.has("choix_libre")) {
                free = root.get("choix_libre").getAsBoolean();
            }
        } catch (Exception e) {
            problems.add("max_par_joueur / choix_libre invalides : " + e.getMessage());
        }

        Map<String, Race> loaded = new LinkedHashMap<>();
        // A missing or non-array "races" leaves the map empty, so every race is cleared.
        if (root.has("races") && root.get("races").isJsonArray()) {
            int n = 0;
            for (JsonElement el : root.getAsJsonArray("races")) {
                // n counts skipped elements too, so messages give the 1-based position in the
                // file.
                n++;
                if (!el.isJsonObject()) {
                    problems.add("race n°" + n + " : ce n'est pas un objet { }");
                    continue;
                }
                JsonObject o = el.getAsJsonObject();
                // " Dark Elf " becomes "dark_elf". A missing or non-primitive id gives an empty
                // string, which fails the pattern below.
                String id = o.has("id") && o.get("id").isJsonPrimitive() ? o.get("id").getAsString().trim().toLowerCase(Locale.ROOT).replace(' ', '_')
                        : "";
                if (!id.matches("[a-z0-9_\\-]+")) {
                    problems.add("race n°" + n + " : id \"" + id + "\" invalide (a-z, 0-9, _ ou -, sans accent)");
                    continue;
                }
                // Without a usable "nom", the id doubles as the display name.
                String name = o.has("nom") && o.get("nom").isJsonPrimitive() ? o.get("nom").getAsString() : id;
                class_124 color = class_124.field_1068;
                if (o.has("couleur") && o.get("couleur").isJsonPrimitive()) {
                    // A null result, or a value for which method_543 is false, is reported and the
                    // race keeps field_1068.
                    class_124 c = class_124.method_533(o.get("couleur").getAsString().toLowerCase(Locale.ROOT));
                    if (c == null || !c.method_543()) {
                        problems.add("race \"" + id + "\" : couleur inconnue \"" + o.get("couleur").getAsString()
                                + "\"");
                    } else {
                        color = c;
                    }
                }
                // The first race with an id wins; later duplicates are reported and dropped.
                if (loaded.putIfAbsent(id, new Race(id, name, color)) != null) {
                    problems.add("race \"" + id + "\" en double : la seconde est ignorée");
                }
            }
        } else {
            problems.add("section \"races\" absente : aucune race chargée");
        }
        maxPerPlayer = max;
        freeChoice = free;
        races = loaded;
    }

    /**
     * The "_aide" lines are never read by apply(); they only guide people editing the file.
     */
    private static JsonObject defaultJson() {
        JsonObject root = new JsonObject();
        JsonArray aide = new JsonArray();
        aide.add("Races jouables. Après modification : /salary recharger.");
        aide.add("Joueur : /setrace <race> [race2]. Admin : /setrace admin <pseudo> retirer <race> | definir <race> [race2] | voir.");
        aide.add("choix_libre : false = le joueur remplit ses emplacements vides, seul un admin peut retirer une race ; true = le joueur change quand il veut.");
        aide.add("id : minuscules sans accent ni espace. couleur : black, dark_blue, dark_green, dark_aqua, dark_red, dark_purple, gold, gray, dark_gray, blue, green, aqua, red, light_purple, yellow, white.");
        root.add("_aide", aide);
        root.addProperty("max_par_joueur", 2);
        root.addProperty("choix_libre", false);
        JsonArray list = new JsonArray();
        list.add(race("humain", "Humain", "white"));
        list.add(race("sorcier", "Sorcier / Sorcière", "light_purple"));
        list.add(race("nain", "Nain", "gold"));
        list.add(race("elfe", "Elfe", "green"));
        list.add(race("orc", "Orc", "dark_green"));
        list.add(race("drakeide", "Drakéide", "red"));
        list.add(race("vagabond", "Vagabond", "gray"));
        list.add(race("halfelin", "Halfelin", "yellow"));
        list.add(race("gnome", "Gnome", "aqua"));
        root.add("races", list);
        return root;
    }

    private static JsonObject race(String id, String name, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nom", name);
        o.addProperty("couleur", color);
        return o;
    }
}
