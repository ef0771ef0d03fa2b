package com.norralor.salary.api;

import com.norralor.salary.cosmetics.CosmeticConfig;
import com.norralor.salary.cosmetics.CosmeticLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * API publique des cosmétiques NorraLor — destinée aux autres mods.
 * Elle s'appuie sur le catalogue {@link CosmeticLibrary}.
 */
public final class DynastyCosmetics {
    /**
     * Static-only API; the private constructor prevents instances.
     */
    private DynastyCosmetics() {}

    /** Un cosmétique attribué : fichier et nom affichable. */
    public record Drop(String file, String name) {}

    /** Le module est actif et au moins un cosmétique est disponible. */
    public static boolean isAvailable() {
        // All three must hold: module enabled, catalogue loaded and a non-empty unfiltered pool.
        return CosmeticConfig.enabled && CosmeticLibrary.isModLoaded()
            && !CosmeticLibrary.pool(null).isEmpty();
    }

    /** Nombre de cosmétiques du catalogue. */
    public static int count() { return CosmeticLibrary.pool(null).size(); }

    /** Chemins des fichiers cosmétiques disponibles. */
    public static List<String> files() {
        List<String> out = new ArrayList<>();
        // Builds a new list on each call, so callers can modify it.
        for (CosmeticLibrary.Skin s : CosmeticLibrary.pool(null)) out.add(s.path());
        return out;
    }

    /**
     * Tire un cosmétique aléatoire pour le joueur.
     *
     * @return le {@link Drop} donné, ou {@code null} si rien n'est disponible.
     */
    public static Drop giveRandom(class_3222 player, String source) {
        // A null folder list means the draw is not limited to a subset of folders.
        return giveRandom(player, source, null);
    }

    /**
     * Tire un cosmétique depuis un sous-ensemble de dossiers (ex: kit paysan).
     */
    public static Drop giveRandom(class_3222 player, String source, List<String> folders) {
        CosmeticLibrary.Skin s = CosmeticLibrary.giveRandom(player, source, folders);
        // The result is null when the catalogue gives no skin, so callers must check before using
        // it.
        return s == null ? null : new Drop(s.path(), s.displayName());
    }

    /** Ensemble des cosmétiques possédés par un joueur. */
    public static Set<String> owned(UUID player) { return CosmeticLibrary.owned(player); }
}
