/*
 * Declares the mod's public Fabric events for balance, solar balance, races, salary, job and
 * cosmetic-drop changes, each with its own callback interface. Every invoker loops over the
 * registered listeners and passes the arguments through unchanged. Code that changes data fires an
 * event through invoker(), as DynastyRaces.setRaces does for RACES_CHANGED.
 */
package com.norralor.salary.api;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Événements du mod Salary.
 */
public final class DynastyEvents {
    /**
     * The private constructor leaves only the static events usable.
     */
    private DynastyEvents() {}

    /** Solde modifié. */
    public static final Event<BalanceChanged> BALANCE_CHANGED =
        EventFactory.createArrayBacked(BalanceChanged.class,
            listeners -> (player, oldBalance, newBalance, reason) -> {
                // An exception thrown by one listener leaves the loop, so the listeners after it
                // are not called.
                for (BalanceChanged l : listeners) {
                    l.onBalanceChanged(player, oldBalance, newBalance, reason);
                }
            });

    /** Solde Solaire modifié. */
    public static final Event<BalanceChanged> SOLAR_BALANCE_CHANGED =
        EventFactory.createArrayBacked(BalanceChanged.class,
            listeners -> (player, oldBalance, newBalance, reason) -> {
                // Uses the same BalanceChanged interface as BALANCE_CHANGED but is a separate
                // Event, so a listener registered on one never receives calls from the other.
                for (BalanceChanged l : listeners) {
                    l.onBalanceChanged(player, oldBalance, newBalance, reason);
                }
            });

    /** Races modifiées. */
    public static final Event<RacesChanged> RACES_CHANGED =
        EventFactory.createArrayBacked(RacesChanged.class,
            listeners -> (player, oldRaces, newRaces) -> {
                // DynastyRaces.setRaces fires this only when the stored list actually changed,
                // passing its own copies of the old and new lists.
                for (RacesChanged l : listeners) {
                    l.onRacesChanged(player, oldRaces, newRaces);
                }
            });

    /** Salaire payé au joueur. */
    public static final Event<SalaryPaid> SALARY_PAID =
        EventFactory.createArrayBacked(SalaryPaid.class,
            listeners -> (player, amount, source) -> {
                for (SalaryPaid l : listeners) {
                    l.onSalaryPaid(player, amount, source);
                }
            });

    /** Métier modifié. */
    public static final Event<JobChanged> JOB_CHANGED =
        EventFactory.createArrayBacked(JobChanged.class,
            listeners -> (player, oldJob, newJob) -> {
                for (JobChanged l : listeners) {
                    l.onJobChanged(player, oldJob, newJob);
                }
            });

    /** Cosmétique lâché. */
    public static final Event<CosmeticDropped> COSMETIC_DROPPED =
        EventFactory.createArrayBacked(CosmeticDropped.class,
            listeners -> (player, file, displayName, source) -> {
                for (CosmeticDropped l : listeners) {
                    l.onCosmeticDropped(player, file, displayName, source);
                }
            });

    // ── Interfaces ──────────────────────────────────────────────────────────

    @FunctionalInterface
    public interface BalanceChanged {
        /**
         * Balances are longs given as old then new; reason is free text supplied by the caller.
         */
        void onBalanceChanged(UUID player, long oldBalance, long newBalance, String reason);
    }

    @FunctionalInterface
    public interface SalaryPaid {
        void onSalaryPaid(UUID player, long amount, String source);
    }

    @FunctionalInterface
    public interface JobChanged {
        void onJobChanged(UUID player, String oldJob, String newJob);
    }

    @FunctionalInterface
    public interface RacesChanged {
        void onRacesChanged(UUID player, List<String> oldRaces, List<String> newRaces);
    }

    @FunctionalInterface
    public interface CosmeticDropped {
        void onCosmeticDropped(UUID player, String file, String displayName, String source);
    }
}
