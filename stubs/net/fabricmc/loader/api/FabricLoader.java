// Stand-in for Fabric Loader's FabricLoader: game dir, config dir, and the loaded mods (the host's choice, made before the mod loads).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private Set<String> mods = Set.of();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Called by the host before any entry point runs. */
    public void setUp(Path gameDir, Set<String> loadedMods) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.mods = Set.copyOf(loadedMods);
    }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
