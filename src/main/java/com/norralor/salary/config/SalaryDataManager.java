package com.norralor.salary.config;

import com.norralor.salary.api.DynastyEvents;
import com.norralor.salary.job.SalaryConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cycle de vie des données salary : une entrée par joueur, mise en cache
 * et écrite en JSON dans le dossier du monde. Les écritures disque se font
 * de façon synchrone.
 */
public class SalaryDataManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/DataManager");
    private static final Gson GSON     = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Concurrent map, so reads and saves from different threads do not corrupt the cache.
     */
    private final Map<UUID, PlayerSalaryData> cache = new ConcurrentHashMap<>();
    private Path playersDir;

    public void init(MinecraftServer server) {
        Path worldDir =
            server.method_27050(class_5218.field_24188).normalize();
        this.playersDir = worldDir.resolve("norralor_salary").resolve("players");
        // Cleared so entries from a previously loaded world are not saved into this world's
        // folder.
        this.cache.clear();
        try {
            Files.createDirectories(playersDir);
        } catch (IOException e) {
            // Only logged; later saves into the missing folder fail and log one by one.
            LOGGER.error("Impossible de créer le répertoire de données salary", e);
        }
    }

    /** Données salary du joueur : mémoire si déjà chargées, sinon lues sur disque. */
    public PlayerSalaryData get(UUID uuid) {
        if (!cache.containsKey(uuid)) load(uuid);
        return cache.get(uuid);
    }

    /** Charge le fichier du joueur (ou crée des données vierges si absent). */
    public void load(UUID uuid) {
        // Blank data made before init() is never written, because save() returns while playersDir
        // is null.
        if (playersDir == null) { // appelé avant init()
            cache.put(uuid, new PlayerSalaryData());
            return;
        }
        Path file = playerFile(uuid);
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                PlayerSalaryData data = PlayerSalaryData.fromJson(obj);
                // Cached before migrate(), because migrate's save() reads the data back from the
                // cache.
                cache.put(uuid, data);
                migrate(uuid, data);
                return;
            } catch (Exception e) {
                LOGGER.error("Erreur chargement salary pour {}", uuid, e);
                // The unreadable file is copied aside, so the next save does not erase what it holds.
                try {
                    Files.copy(file, file.resolveSibling(file.getFileName() + ".illisible-" + System.currentTimeMillis()));
                } catch (Exception copie) {
                    LOGGER.error("Copie de {} impossible", file, copie);
                }
            }
        }
        cache.put(uuid, new PlayerSalaryData());
    }

    /**
     * Migre un métier fusionné vers son successeur ({@link SalaryConfig#fusionTarget}).
     * Le progress est remis à zéro, les données sont sauvegardées et l'événement
     * JOB_CHANGED est émis.
     *
     * @return vrai si le métier a été migré
     */
    public boolean migrate(UUID uuid, PlayerSalaryData data) {
        String old = data.getJobId();
        String to = SalaryConfig.fusionTarget(old);
        // A null target means the job has no successor, which also covers players with no job.
        if (to == null) return false;
        data.setJobId(to);
        data.clearProgress();
        save(uuid);
        LOGGER.info("[DCSalary] Fusion des métiers : {} passe de {} à {}", uuid, old, to);
        // Fired only after the new job has been saved.
        DynastyEvents.JOB_CHANGED.invoker().onJobChanged(uuid, old, to);
        return true;
    }

    /** Migre tous les joueurs en mémoire ; renvoie le nombre de joueurs migrés. */
    public int migrateCached() {
        int n = 0;
        // Iterates over a copy, so changes to the cache during the loop do not affect it.
        for (UUID id : new java.util.ArrayList<>(cache.keySet()))
            if (migrate(id, cache.get(id))) n++;
        return n;
    }

    public void save(UUID uuid) {
        PlayerSalaryData data = cache.get(uuid);
        // No-op before init() or for players not in the cache.
        if (data == null || playersDir == null) return;
        JsonObject json = data.toJson();
        Path file = playerFile(uuid);
        // The whole file is rewritten on every save.
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(json, w);
        } catch (IOException e) {
            LOGGER.error("Erreur sauvegarde salary pour {}", uuid, e);
        }
    }

    /** Écrit toutes les données en mémoire sur disque. */
    public void saveAll() {
        for (UUID uuid : cache.keySet()) {
            // One player's failure is logged and the loop moves on to the others.
            try { save(uuid); }
            catch (RuntimeException e) {
                LOGGER.error("Erreur sauvegarde salary pour {}", uuid, e);
            }
        }
    }

    /** Sauvegarde puis retire un joueur du cache. */
    public void unload(UUID uuid) {
        save(uuid);
        cache.remove(uuid);
    }

    /**
     * Réinitialise un joueur : métier, réserves, progression et statistiques sont remis à zéro.
     * Les races sont conservées.
     */
    public void reset(UUID uuid) {
        // get() loads offline players from disk, so after a reset the player stays cached.
        java.util.List<String> races = get(uuid).getRaces();
        PlayerSalaryData fresh = new PlayerSalaryData();
        fresh.setRaces(races);
        cache.put(uuid, fresh);
        save(uuid);
    }

    /** Tous les joueurs connus : en mémoire et sur disque. Snapshot. */
    public java.util.List<UUID> storedPlayers() {
        // Cached players come first; the set drops players found both in memory and on disk.
        java.util.Set<UUID> out = new java.util.LinkedHashSet<>(cache.keySet());
        if (playersDir != null && Files.isDirectory(playersDir)) {
            try (var stream = Files.list(playersDir)) {
                stream.forEach(f -> {
                    String n = f.getFileName().toString();
                    if (!n.endsWith(".json")) return;
                    // Strips ".json" (5 characters); any name that is not a UUID is skipped.
                    try { out.add(UUID.fromString(n.substring(0, n.length() - 5))); }
                    catch (IllegalArgumentException ignored) { /* fichier étranger */ }
                });
            } catch (IOException e) {
                LOGGER.error("Liste des joueurs impossible", e);
            }
        }
        return new java.util.ArrayList<>(out);
    }

    /**
     * Édite les données d'un joueur, éventuellement hors ligne : charge le fichier si besoin,
     * applique la mutation et sauvegarde tout de suite.
     */
    public void edit(UUID uuid, java.util.function.Consumer<PlayerSalaryData> action) {
        boolean wasCached = cache.containsKey(uuid);
        // get() may load and cache the player; that entry is removed again below.
        action.accept(get(uuid));
        save(uuid);
        if (!wasCached) cache.remove(uuid); // on ne garde pas en cache un joueur qui n'y était pas
    }

    /**
     * Live view of the cache keys, not a copy.
     */
    public java.util.Set<UUID> getAllCachedUuids() { return cache.keySet(); }

    private Path playerFile(UUID uuid) {
        return playersDir.resolve(uuid + ".json");
    }
}
