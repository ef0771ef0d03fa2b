package com.norralor.salary.event;

import com.norralor.salary.api.DynastyEvents;
import com.norralor.salary.config.PlayerSalaryData;
import com.norralor.salary.config.SalaryDataManager;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.Loans;
import com.norralor.salary.job.SalaryConfig;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Suit le cycle jour/nuit Minecraft et déclenche les événements du temps de jeu :
 *
 * <ul>
 *   <li><b>Nouveau jour</b> → incrémente le compteur de jours de travail de
 *       chaque joueur en ligne, et verse éventuellement la prime.</li>
 *   <li><b>Début du créneau de paie</b> → broadcast début de jour de paie et
 *       versement des salaires immédiats différés.</li>
 *   <li><b>Fin du créneau de paie, dernier jour du mois</b> → traite les
 *       versements mensuels et les échéances des prêts.</li>
 * </ul>
 *
 * Le cycle dure {@value #DAY_TICKS} ticks en jeu.
 */
public class InGameTimeTracker {

    /** Nombre de ticks in-game dans une journée Minecraft. */
    public static final long DAY_TICKS = 24000L;

    /**
     * Borne le rattrapage de jours en un seul tick (filet de sécurité si le
     * temps de jeu a fait un grand bond, p. ex. /time set).
     */
    private static final long MAX_CATCHUP_DAYS = 31;

    private final SalaryDataManager dataManager;
    private final SalaryManager salaryManager;

    /** Temps absolu du monde au tick précédent ; -1 = pas encore initialisé. */
    private long lastAbsoluteTime = -1L;

    public InGameTimeTracker(SalaryDataManager dataManager, SalaryManager salaryManager) {
        this.dataManager = dataManager;
        this.salaryManager = salaryManager;
    }

    public void register() {
        // Runs once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);
    }

    /** Réinitialise le suivi temporel (changement de monde). */
    public void reset() {
        // The next tick then only sets a new reference, so no days are credited across the switch.
        lastAbsoluteTime = -1L;
    }

    // ══════════════════════════════════════════════════════════════════════
    // TICK
    // ══════════════════════════════════════════════════════════════════════

    private void onTick(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return;

        long now = overworld.method_8532();

        // Premier passage : on ÉTABLIT la référence. On ne reconstitue pas les
        // jours écoulés AVANT l'activation — sinon un long temps de jeu antérieur
        // crédite d'un coup des mois de travail.
        if (lastAbsoluteTime < 0) {
            lastAbsoluteTime = now;
            return;
        }

        long prev = lastAbsoluteTime;
        // Updated before the early returns, so after time is set back the new value becomes the
        // reference.
        lastAbsoluteTime = now;

        // Temps rétrograde ou nul : rien à faire.
        if (now <= prev) return;

        // Plage de jours à traiter, bornée si un saut géant a eu lieu.
        long prevDay = prev / DAY_TICKS;
        long nowDay = now / DAY_TICKS;
        // After a 100-day jump, only the last 31 days (nowDay-30..nowDay) are processed.
        // Events of earlier days are skipped for good.
        if (nowDay - prevDay > MAX_CATCHUP_DAYS) prevDay = nowDay - MAX_CATCHUP_DAYS + 1;

        int monthDays = SalaryConfig.monthDays();
        long payStart = SalaryConfig.hourToTick(SalaryConfig.payStartHour());
        long payEnd = SalaryConfig.hourToTick(SalaryConfig.payEndHour());

        for (long day = prevDay; day <= nowDay; day++) {
            long dayStart = day * DAY_TICKS;                       // instant "aujourd'hui 06h00"
            // For example, with monthDays 30: day 0 gives 1 and day 59 gives 30, the last day of
            // the month.
            int dayOfMonth = (int) (day % monthDays) + 1;          // 1..monthDays

            // 1. Nouveau jour → décompte des jours travaillés (et primes).
            if (crossed(prev, now, dayStart)) {
                onNewDay(server, day, dayOfMonth);
            }

            // 2. Début du créneau de paie. Inutile en mode immédiat. Les
            //    salaires "immédiats" différés sont versés ici.
            if (!SalaryConfig.instantPay() && crossed(prev, now, dayStart + payStart)) {
                broadcastPaydayStart(server);
                salaryManager.flushDeferredImmediatePayments(server);
            }

            // 3. Fin du créneau de paie le dernier jour du mois → versements
            //    mensuels puis échéances des prêts.
            if (dayOfMonth == monthDays && crossed(prev, now, dayStart + payEnd)) {
                // Passes the month's first day. For example, day 59 with monthDays 30 gives 30.
                salaryManager.processEndOfMonth(server, day - (monthDays - 1));
                broadcastPaydayEnd(server);
                // Zero-based month index. For example, day 59 / 30 gives 1.
                Loans.finDeMois(server, day / monthDays);
            }
        }
    }

    /**
     * true si l'instant {@code at} est tombé dans le créneau (prev, now].
     * Gère naturellement les ticks manqués (saut géant, /time set) : la plage
     * suffit à détecter le passage.
     */
    private static boolean crossed(long prev, long now, long at) {
        // The strict lower bound means an instant equal to prev, already handled on the previous
        // tick, does not fire again.
        return prev < at && at <= now;
    }

    // ══════════════════════════════════════════════════════════════════════
    // NOUVEAU JOUR
    // ══════════════════════════════════════════════════════════════════════

    private void onNewDay(MinecraftServer server, long dayNumber, int dayOfMonth) {
        // The count is reset before incrementing, so the first day of a month counts as 1.
        boolean newMonth = dayOfMonth == 1;

        // Only players online when the boundary is crossed are counted.
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerSalaryData data = dataManager.get(player.method_5667());
            if (newMonth) data.resetMonthDays();
            data.incrementMonthDays();
            data.setLastActiveDay(dayNumber);
            data.marquerPresence(dayNumber, SalaryConfig.monthDays());
            dataManager.save(player.method_5667());
        }

        // Prime de quinzaine : versée tous les bonusEveryDays jours.
        int every = SalaryConfig.bonusEveryDays();
        // Day 0 never pays. With every 15, bonuses fall on days 15, 30, 45, and so on.
        if (every > 0 && SalaryConfig.bonusCoins() > 0
                && dayNumber > 0 && dayNumber % every == 0) {
            grantQuinzaineBonus(server, dayNumber);
        }
    }

    /**
     * Verse la prime de quinzaine aux joueurs en ligne, une seule fois par jour
     * et par joueur.
     */
    private void grantQuinzaineBonus(MinecraftServer server, long dayNumber) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        // Falls back to tick 0 when the overworld is missing.
        long tick = overworld != null ? overworld.method_8532() : 0;
        int coins = SalaryConfig.bonusCoins();

        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            PlayerSalaryData data = dataManager.get(uuid);
            // Guards against a second payment when time is set back and the same boundary is
            // crossed again.
            if (data.getLastBonusDay() == dayNumber) continue;   // déjà versé ce jour-ci
            // Marked before the deposit so the guard holds for this day.
            data.setLastBonusDay(dayNumber);
            data.recordPayment(coins, tick);
            Bank.touch(uuid, player.method_5477().getString());
            Bank.deposit(uuid, coins, "prime");
            DynastyEvents.SALARY_PAID.invoker()
                .onSalaryPaid(uuid, coins, "PRIME");
            dataManager.save(uuid);
            player.method_7353(
                class_2561.method_43470("✦ Prime : +" + CurrencyConfig.formatLong(coins))
                    .method_27692(class_124.field_1065),
                false
            );
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // BROADCASTS DE PAIE
    // ══════════════════════════════════════════════════════════════════════

    private static void broadcastPaydayStart(MinecraftServer server) {
        server.method_3760().method_43514(
            class_2561.method_43470("══════ ✦ JOUR DE PAIE ✦ ══════")
                .method_27695(class_124.field_1065, class_124.field_1067),
            false
        );
    }

    private static void broadcastPaydayEnd(MinecraftServer server) {
        server.method_3760().method_43514(
            class_2561.method_43470("══════ ✦ SALAIRES MENSUELS VERSÉS ✦ ══════")
                .method_27695(class_124.field_1060, class_124.field_1067),
            false
        );
    }

    // ══════════════════════════════════════════════════════════════════════
    // UTILITAIRE PUBLIC
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Indique si l'heure in-game actuelle se trouve dans le créneau de
     * versement des salaires (délimité par les heures de début et de fin de
     * paie). Un créneau dont le début égale la fin est toujours ouvert.
     */
    public static boolean isPayPeriod(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return false;

        long tick = overworld.method_8532() % DAY_TICKS;
        long start = SalaryConfig.hourToTick(SalaryConfig.payStartHour());
        long end = SalaryConfig.hourToTick(SalaryConfig.payEndHour());

        // Equal bounds mean the window is always open.
        if (start == end) return true;                    // ouvert 24/7
        if (start < end) return tick >= start && tick < end;
        // When start is greater than end, the window wraps midnight. For example, start 18000 and
        // end 2000 are open from 18000 to the end of the day and from 0 to 1999.
        return tick >= start || tick < end;               // intervalle qui traverse minuit
    }
}
