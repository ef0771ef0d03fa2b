package com.norralor.salary.cosmetics;

import com.norralor.salary.api.DynastyEvents;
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
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bibliothèque publique de cosmétiques Armourer's Workshop et mémoire des
 * attributions aléatoires (pour ne pas redonner le même à un joueur).
 *
 * Les cosmétiques sont lus en SCAN DE DOSSIER : déposer un .armour fait qu'il
 * est considéré comme disponible, rien d'autre à configurer. Le dossier
 * {@value #PRIVATE_FOLDER} n'est jamais scanné ni donné.
 */
public final class CosmeticLibrary {

    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Cosmetiques");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final DateTimeFormatter LOG_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final String AW_MOD_ID = "armourers_workshop";
    /** Dossier de premier niveau de la bibliothèque, jamais scanné ni donné. */
    public static final String PRIVATE_FOLDER = "private";
    private static final String EXT = ".armour";

    /** Un cosmétique : chemin relatif à la bibliothèque (commençant par /) et nom d'affichage. */
    public record Skin(String path, String displayName) {}

    // Cache du scan : relu sur disque au plus toutes les RESCAN_MS, pas à chaque drop.
    private static List<Skin> cache = List.of();
    private static long scannedAt = 0L;
    private static final long RESCAN_MS = 30_000L;

    /** UUID joueur → chemins déjà offerts (ordre d'attribution conservé). */
    private static final Map<UUID, Set<String>> history = new HashMap<>();

    private static Path historyFile;
    private static Path logFile;
    private static final Random RANDOM = new Random();

    private CosmeticLibrary() {}

    /** Charge la mémoire et fait le premier scan de la bibliothèque. */
    public static synchronized void load(Path worldDir) {
        Path dir = worldDir.resolve("norralor_salary");
        historyFile = dir.resolve("cosmetiques.json");
        logFile = dir.resolve("cosmetiques.log");
        // Both the history and the scan time are reset, so calling load for another world starts
        // clean and forces a fresh scan.
        history.clear();
        scannedAt = 0L;

        if (Files.exists(historyFile)) {
            try (Reader r = Files.newBufferedReader(historyFile, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject players = root.getAsJsonObject("joueurs");
                if (players != null) {
                    for (Map.Entry<String, JsonElement> e : players.entrySet()) {
                        Set<String> s = new LinkedHashSet<>();
                        for (JsonElement p : e.getValue().getAsJsonArray()) s.add(p.getAsString());
                        // A malformed UUID or entry throws and ends reading at that point; players
                        // read before it stay in the history.
                        history.put(UUID.fromString(e.getKey()), s);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("[DCSalary] Lecture de {} impossible", historyFile, e);
                // The unreadable file is copied aside, so the next save does not erase what it holds.
                try {
                    Files.copy(historyFile, historyFile.resolveSibling("cosmetiques.json.illisible-" + System.currentTimeMillis()));
                } catch (Exception copie) {
                    LOGGER.error("[DCSalary] Copie de {} impossible", historyFile, copie);
                }
            }
        }

        List<Skin> skins = rescan();
        if (!isModLoaded()) {
            LOGGER.info("[DCSalary] Armourer's Workshop absent : drop de cosmétiques désactivé.");
        } else {
            LOGGER.info("[DCSalary] Cosmétiques : {} fichiers .armour dans la bibliothèque publique ({}).",
                    skins.size(), libraryRoot());
        }
    }

    /** AW est-il chargé ? Sans lui, aucun cosmétique n'est donné. */
    public static boolean isModLoaded() {
        return FabricLoader.getInstance().isModLoaded(AW_MOD_ID);
    }

    /** {gamedir}/{dossier de bibliothèque configuré}. */
    public static Path libraryRoot() {
        return FabricLoader.getInstance().getGameDir().resolve(CosmeticConfig.libraryFolder).normalize();
    }

    // ---------- Scan ----------

    /** Reconstruit la liste depuis le dossier. */
    public static synchronized List<Skin> rescan() {
        Path root = libraryRoot();
        List<Skin> found = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try {
                Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes a) {
                        // The root itself is never skipped, even if its own name starts with a
                        // dot.
                        if (dir.equals(root)) return FileVisitResult.CONTINUE;
                        String rel = relative(root, dir);
                        String name = dir.getFileName().toString();
                        // Dossier privé, dossiers cachés et dossiers exclus : ignorés.
                        if (isPrivate(rel) || name.startsWith(".")) return FileVisitResult.SKIP_SUBTREE;
                        for (String ex : CosmeticConfig.excludeFolders) {
                            if (under(rel, ex)) return FileVisitResult.SKIP_SUBTREE;
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes a) {
                        if (!a.isRegularFile()) return FileVisitResult.CONTINUE;
                        String name = file.getFileName().toString();
                        // Seuls les fichiers .armour non cachés comptent.
                        if (!name.toLowerCase(Locale.ROOT).endsWith(EXT) || name.startsWith(".")) {
                            return FileVisitResult.CONTINUE;
                        }
                        String rel = relative(root, file);
                        // The private check is repeated on each file so a top-level file named
                        // like the private folder is also ignored.
                        if (isPrivate(rel) || !safe(rel)) return FileVisitResult.CONTINUE;
                        found.add(new Skin("/" + rel, displayName(name)));
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) {
                        return FileVisitResult.CONTINUE; // un fichier illisible ne bloque pas le scan
                    }
                });
            } catch (IOException e) {
                LOGGER.warn("[DCSalary] Lecture de la bibliothèque {} impossible : {}", root, e.getMessage());
            }
        }
        // Sorting ignores case, so the list order stays stable between scans whatever order the
        // directory walk returns.
        found.sort((x, y) -> x.path().compareToIgnoreCase(y.path()));
        cache = Collections.unmodifiableList(found);
        scannedAt = System.currentTimeMillis();
        return cache;
    }

    public static synchronized List<Skin> all() {
        // The disk is read again at most every 30 seconds; within that time the cached list is
        // returned even if files have changed.
        if (System.currentTimeMillis() - scannedAt > RESCAN_MS) rescan();
        return cache;
    }

    /**
     * Pool utilisable : cosmétiques scannés, filtrés par les dossiers donnés
     * ou, à défaut, par les dossiers inclus de la configuration.
     */
    public static List<Skin> pool(List<String> folderFilter) {
        List<String> filter;
        if (folderFilter != null && !folderFilter.isEmpty()) {
            filter = clean(folderFilter);
        } else {
            filter = CosmeticConfig.includeFolders;
        }
        List<Skin> base = all();
        // An empty filter means no restriction, and the whole scanned list is returned.
        if (filter.isEmpty()) return base;
        List<Skin> out = new ArrayList<>();
        for (Skin s : base) {
            // Skin paths always start with "/", so the first character is removed before comparing
            // with the folder names, which are relative.
            String rel = s.path().substring(1);
            for (String f : filter) {
                // The break stops a skin from being added twice when it lies under several of the
                // filter folders.
                if (under(rel, f)) { out.add(s); break; }
            }
        }
        return out;
    }

    // ---------- Attribution ----------

    /**
     * Tire un cosmétique au hasard pour ce joueur, de préférence un qu'il n'a pas encore reçu.
     *
     * @param folderFilter dossiers autorisés, ou null
     */
    public static synchronized Skin pick(UUID player, List<String> folderFilter) {
        List<Skin> pool = pool(folderFilter);
        if (pool.isEmpty()) return null;

        if (CosmeticConfig.avoidDuplicates && player != null) {
            Set<String> owned = history.getOrDefault(player, Set.of());
            List<Skin> fresh = new ArrayList<>();
            for (Skin s : pool) if (!owned.contains(s.path())) fresh.add(s);
            // Si le joueur a déjà tout reçu, on retombe sur le pool complet.
            if (!fresh.isEmpty()) pool = fresh;
        }
        return pool.get(RANDOM.nextInt(pool.size()));
    }

    /**
     * Tire et donne un cosmétique au joueur. Retente avec un autre tirage si le don
     * échoue (fichier retiré entre le scan et le don, par ex.).
     *
     * @param folderFilter  dossiers autorisés, ou null
     * @return le cosmétique effectivement attribué, ou null
     */
    public static Skin giveRandom(class_3222 player, String distributionId, List<String> folderFilter) {
        if (player == null || !CosmeticConfig.enabled || !isModLoaded()) return null;
        Set<String> tried = new LinkedHashSet<>();
        for (int attempt = 0; attempt < 3; attempt++) {
            Skin skin = pick(player.method_5667(), folderFilter);
            if (skin == null) break;
            // A repeated draw still uses up one of the three attempts, so the loop always ends
            // even when the pool holds a single failing skin.
            if (!tried.add(skin.path())) continue; // déjà tenté : on consomme la tentative
            if (give(player, skin, distributionId)) return skin;
            // After a failed give the pool is rebuilt so the next draw no longer sees files that
            // were removed since the last scan.
            rescan(); // le don a échoué : on rafraîchit le pool avant de re-tirer
        }
        LOGGER.warn("[DCSalary] Aucun cosmétique n'a pu être donné à {} ({}).",
                player.method_7334().getName(), distributionId);
        return null;
    }

    /** Donne un cosmétique précis. Lance la commande configurée, l'enregistre, notifie l'API. */
    public static boolean give(class_3222 player, Skin skin, String distributionId) {
        if (player == null || skin == null || !isModLoaded()) return false;

        // Chemin borné à la bibliothèque publique.
        String rel = skin.path().startsWith("/") ? skin.path().substring(1) : skin.path();
        if (isPrivate(rel) || !safe(rel) || !rel.toLowerCase(Locale.ROOT).endsWith(EXT)) {
            LOGGER.warn("[DCSalary] Cosmétique refusé (hors bibliothèque publique) : {}", skin.path());
            return false;
        }
        // The path may be stale since the cache can be up to 30 seconds old; returning false here
        // makes giveRandom rescan and draw again.
        if (!Files.isRegularFile(libraryRoot().resolve(rel))) return false; // disparu depuis le scan

        MinecraftServer server = player.method_5682();
        if (server == null) return false;

        String cmd = CosmeticConfig.giveCommand
                .replace("{joueur}", player.method_7334().getName())
                .replace("{player}", player.method_7334().getName())
                .replace("{uuid}", player.method_5845())
                .replace("{fichier}", "/" + rel);
        // The command parser does not take the leading slash, so a configured template written as
        // typed in chat still runs; only one slash is removed.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);

        class_2168 source = server.method_3739().method_9217();
        int result;
        try {
            result = server.method_3734().method_9235().execute(cmd, source);
        } catch (Exception e) {
            LOGGER.warn("[DCSalary] « {} » a échoué : {}", cmd, e.getMessage());
            return false;
        }
        // Le résultat compte les exécutions réussies : 0 signifie que rien n'a été donné.
        if (result <= 0) {
            LOGGER.warn("[DCSalary] « {} » n'a rien donné (résultat {}).", cmd, result);
            return false;
        }

        // The history is recorded only after the command succeeded, so a failed give never marks a
        // skin as owned.
        record(player, skin, distributionId);
        DynastyEvents.COSMETIC_DROPPED.invoker().onCosmeticDropped(
                player.method_5667(), skin.path(), skin.displayName(), distributionId);
        return true;
    }

    // ---------- Mémoire des attributions ----------

    public static synchronized Set<String> owned(UUID player) {
        // The returned set is a read-only view of the live history, so it will change if the
        // player later receives more skins.
        return Collections.unmodifiableSet(history.getOrDefault(player, Set.of()));
    }

    /** Autorise à nouveau les chemins déjà reçus par ce joueur. */
    public static synchronized void forget(UUID player) {
        // The history is written to disk only when the player actually had entries.
        if (history.remove(player) != null) saveHistory();
    }

    private static synchronized void record(class_3222 player, Skin skin, String distributionId) {
        history.computeIfAbsent(player.method_5667(), k -> new LinkedHashSet<>()).add(skin.path());
        saveHistory();
        // logFile stays null until load has run; in that case the give is still recorded in memory
        // but not written to the journal.
        if (logFile != null) {
            String line = LocalDateTime.now().format(LOG_FMT) + " | "
                    + player.method_7334().getName() + " (" + player.method_5845() + ") | "
                    + (distributionId == null ? "?" : distributionId) + " | " + skin.path() + "\n";
            try {
                Files.createDirectories(logFile.getParent());
                Files.writeString(logFile, line, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                LOGGER.warn("[DCSalary] Journal des cosmétiques : {}", e.getMessage());
            }
        }
        LOGGER.info("[DCSalary] Cosmétique {} donné à {} ({}).", skin.path(), player.method_7334().getName(), distributionId);
    }

    private static void saveHistory() {
        if (historyFile == null) return;
        JsonObject joueurs = new JsonObject();
        history.forEach((id, set) -> {
            JsonArray array = new JsonArray();
            set.forEach(array::add);
            joueurs.add(id.toString(), array);
        });
        JsonObject root = new JsonObject();
        root.add("joueurs", joueurs);
        try {
            Files.createDirectories(historyFile.getParent());
            Path tmp = historyFile.resolveSibling("cosmetiques.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            // The file is written to a temporary file and then moved atomically, so a crash during
            // the write never leaves a half-written cosmetiques.json.
            Files.move(tmp, historyFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.error("[DCSalary] Écriture de {} impossible", historyFile, e);
        }
    }

    // ---------- Utilitaires ----------

    /** auto_dragon_pet_2025.armour → "Auto dragon pet 2025" */
    public static String displayName(String fileName) {
        String n = fileName;
        if (n.toLowerCase(Locale.ROOT).endsWith(EXT)) n = n.substring(0, n.length() - EXT.length());
        // Underscores and hyphens become spaces and repeated spaces are collapsed, so
        // "a__b-c.armour" becomes "A b c".
        n = n.replace('_', ' ').replace('-', ' ').trim().replaceAll("\\s+", " ");
        // A name that contains only separators, such as "_.armour", falls back to the generic
        // label.
        if (n.isEmpty()) return "Cosmétique";
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    private static String relative(Path root, Path p) {
        return root.relativize(p).toString().replace('\\', '/');
    }

    /**
     * Only the first path segment is checked, ignoring case, so "Private/x.armour" counts as
     * private but "skins/private/x.armour" does not.
     */
    private static boolean isPrivate(String rel) {
        String first = rel.startsWith("/") ? rel.substring(1) : rel;
        int i = first.indexOf('/');
        String top = i < 0 ? first : first.substring(0, i);
        return top.equalsIgnoreCase(PRIVATE_FOLDER);
    }

    /** "cadeaux/noel" est sous "cadeaux". */
    private static boolean under(String rel, String folder) {
        String f = folder.toLowerCase(Locale.ROOT);
        String r = rel.toLowerCase(Locale.ROOT);
        // The trailing "/" stops "cadeaux" from matching a sibling folder such as "cadeauxnoel".
        return r.equals(f) || r.startsWith(f + "/");
    }

    /** Rejette tout ce qui pourrait échapper à la racine ou casser la commande de don. */
    private static boolean safe(String rel) {
        // A double quote is refused because the path goes into the give command, where a quote
        // could end the file argument early and change the command.
        if (rel.contains("\"")) return false;
        // Any "." or ".." segment is refused so a path cannot climb out of the library root when
        // it is resolved in give.
        for (String seg : rel.split("/")) {
            if (seg.equals("..") || seg.equals(".")) return false;
        }
        for (int i = 0; i < rel.length(); i++) {
            if (Character.isISOControl(rel.charAt(i))) return false;
        }
        return true;
    }

    static List<String> clean(List<String> in) {
        List<String> out = new ArrayList<>();
        for (String s : in) {
            if (s == null) continue;
            // Backslashes are turned into slashes and leading or trailing slashes are removed, so
            // "\cadeaux\" becomes "cadeaux"; null or empty entries are dropped.
            String c = s.replace('\\', '/').replaceAll("^/+|/+$", "").trim();
            if (!c.isEmpty()) out.add(c);
        }
        return out;
    }
}
