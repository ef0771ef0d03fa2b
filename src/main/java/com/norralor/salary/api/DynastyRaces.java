package com.norralor.salary.api;

import com.norralor.salary.NorraLorSalaryMod;
import com.norralor.salary.race.RaceConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Races des joueurs.
 */
public final class DynastyRaces {
    private DynastyRaces() {}

    public static List<String> getRaces(UUID player) {
        // Before the server has built DATA_MANAGER, this returns a new empty list instead of
        // failing.
        if (NorraLorSalaryMod.DATA_MANAGER == null) { return new ArrayList<>(); }
        return NorraLorSalaryMod.DATA_MANAGER.get(player).getRaces();
    }

    /** L'id est comparé en minuscules. */
    public static boolean hasRace(UUID player, String raceId) {
        // A null id returns false. The id is lowercased with Locale.ROOT so the result does not
        // depend on the server locale.
        return raceId != null && getRaces(player).contains(raceId.toLowerCase(Locale.ROOT));
    }

    public static Collection<RaceConfig.Race> allRaces() {
        return RaceConfig.all();
    }

    /** Nom d'affichage configuré pour un id de race. */
    public static String nameOf(String raceId) {
        return RaceConfig.nameOf(raceId);
    }

    public static int maxPerPlayer() {
        return RaceConfig.maxPerPlayer();
    }

    /**
     * Remplace l'ensemble des races du joueur.
     *
     * <p>Toute la liste doit être composée de races connues du catalogue, sans
     * doublon, et le nombre de races ne doit pas dépasser {@link #maxPerPlayer()} ;
     * sinon aucun élément n'est appliqué.</p>
     */
    public static boolean setRaces(UUID player, List<String> raceIds) {
        if (NorraLorSalaryMod.DATA_MANAGER == null) { return false; }

        List<String> clean = new ArrayList<>();
        // A null list throws. Any unknown id, or a second id resolving to the same race, returns
        // before anything is written, so the update is all-or-nothing.
        for (String id : raceIds) {
            RaceConfig.Race r = RaceConfig.get(id);
            if (r == null || clean.contains(r.id())) { return false; }
            clean.add(r.id());
        }
        // The limit is checked after resolution; an empty list is accepted and clears the races.
        if (clean.size() > RaceConfig.maxPerPlayer()) { return false; }

        List<String> old = new ArrayList<>();
        NorraLorSalaryMod.DATA_MANAGER.edit(player, d -> {
            old.addAll(d.getRaces());
            d.setRaces(clean);
        });
        // The event fires only when the stored list actually changes. The comparison is
        // order-sensitive.
        if (!old.equals(clean)) {
            DynastyEvents.RACES_CHANGED.invoker().onRacesChanged(player, old, new ArrayList<>(clean));
        }
        return true;
    }
}
