package com.norralor.salary.cosmetics;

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
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Réglages des cosmétiques Armourer's Workshop donnés au hasard :
 * {@code config/norralor_salary/cosmetiques.json}.
 */
public final class CosmeticConfig {
    private CosmeticConfig() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Cosmetiques");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /** Interrupteur global : false = aucun cosmétique n'est donné. */
    public static boolean enabled = true;

    /** Donner de préférence un cosmétique que le joueur n'a pas encore reçu. */
    public static boolean avoidDuplicates = true;

    /** Bibliothèque de skins d'Armourer's Workshop, relative au dossier du jeu. */
    public static String libraryFolder = "armourers_workshop/skin-library";

    /**
     * Dossiers (relatifs à la bibliothèque) où piocher. Vide = toute la
     * bibliothèque publique. Les listes sont remplacées, jamais modifiées.
     */
    public static List<String> includeFolders = List.of();

    /** Dossiers (relatifs à la bibliothèque) jamais scannés ni donnés. */
    public static List<String> excludeFolders = List.of();

    /**
     * Commande lancée par la console pour donner un cosmétique.
     * {@code {joueur}} / {@code {player}} : nom, {@code {uuid}} : UUID,
     * {@code {fichier}} : chemin dans la bibliothèque (commençant par /),
     * entre guillemets dans la commande.
     */
    public static String giveCommand = "armourers giveSkin {joueur} \"{fichier}\"";

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("norralor_salary").resolve("cosmetiques.json");
    }

    /** Lit {@code cosmetiques.json}, le crée s'il est absent. Renvoie les problèmes trouvés. */
    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        Path f = file();
        try {
            // First run: the current values are written out and nothing is read back.
            if (!Files.exists(f)) {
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
            // Every key is optional; a missing key keeps the value currently in memory.
            if (o.has("actif")) enabled = o.get("actif").getAsBoolean();
            if (o.has("eviter_doublons")) avoidDuplicates = o.get("eviter_doublons").getAsBoolean();
            if (o.has("dossier_bibliotheque")) libraryFolder = o.get("dossier_bibliotheque").getAsString();
            if (o.has("dossiers_inclus")) includeFolders = folders(o.get("dossiers_inclus"));
            if (o.has("dossiers_exclus")) excludeFolders = folders(o.get("dossiers_exclus"));
            if (o.has("commande_don")) giveCommand = o.get("commande_don").getAsString();
        } catch (Exception e) {
            problems.add("cosmetiques.json illisible, réglages précédents conservés : " + e.getMessage());
            LOGGER.error("[DCSalary] cosmetiques.json illisible", e);
        }
        return problems;
    }

    /** Tableau JSON de dossiers, nettoyé comme les filtres de {@link CosmeticLibrary#pool}. */
    private static List<String> folders(JsonElement e) {
        List<String> raw = new ArrayList<>();
        // A value that is not an array throws: keys read before it stay applied, the rest keep their values.
        for (JsonElement s : e.getAsJsonArray()) if (!s.isJsonNull()) raw.add(s.getAsString());
        return List.copyOf(CosmeticLibrary.clean(raw));
    }

    private static JsonObject toJson() {
        JsonObject o = new JsonObject();
        JsonArray aide = new JsonArray();
        // Only help for whoever edits the file; load never reads "_aide".
        aide.add("Cosmétiques Armourer's Workshop donnés au hasard. Après modification : /salary recharger.");
        aide.add("dossier_bibliotheque : bibliothèque de skins d'Armourer's Workshop, relative au dossier du jeu.");
        aide.add("  Chaque fichier .armour déposé dedans peut être donné, sauf le dossier « private » et les fichiers cachés.");
        aide.add("dossiers_inclus : dossiers où piocher (vide = toute la bibliothèque). dossiers_exclus : dossiers jamais donnés.");
        aide.add("eviter_doublons : true = un cosmétique que le joueur n'a pas encore reçu, tant qu'il en reste.");
        aide.add("commande_don : lancée par la console. {joueur} (ou {player}), {uuid}, {fichier} (garder les guillemets).");
        o.add("_aide", aide);
        o.addProperty("actif", enabled);
        o.addProperty("eviter_doublons", avoidDuplicates);
        o.addProperty("dossier_bibliotheque", libraryFolder);
        JsonArray inc = new JsonArray();
        includeFolders.forEach(inc::add);
        o.add("dossiers_inclus", inc);
        JsonArray exc = new JsonArray();
        excludeFolders.forEach(exc::add);
        o.add("dossiers_exclus", exc);
        o.addProperty("commande_don", giveCommand);
        return o;
    }
}
