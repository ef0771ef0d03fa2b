package com.norralor.salary.event;

import com.norralor.salary.api.DynastyEvents;
import com.norralor.salary.config.PlayerSalaryData;
import com.norralor.salary.config.SalaryDataManager;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.PaymentSchedule;
import com.norralor.salary.job.SalaryConfig;
import com.norralor.salary.job.SalaryRule;
import com.norralor.salary.job.SalaryTrigger;
import com.norralor.salary.util.DecoBlockPool;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Applique les règles de salaire, gère l'accumulation avec paiement différé
 * hors horaires et le versement automatique à la fin de mois in-game.
 */
public class SalaryManager {

    private final SalaryDataManager dataManager;

    public SalaryManager(SalaryDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Indique {@code count} occurrences d'un événement. Chaque seuil atteint
     * déclenche un versement : immédiat, mis en attente jusqu'à la fin de mois,
     * ou différé jusqu'au début de la paie s'il survient hors horaires.
     */
    public void recordEvent(class_3222 player, SalaryTrigger trigger, int count) {
        // A non-positive count changes nothing and saves nothing.
        if (count <= 0) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        UUID uuid = player.method_5667();
        PlayerSalaryData data = dataManager.get(uuid);
        JobDefinition job = data.getJob();
        if (job == null) return;

        boolean instant = SalaryConfig.instantPay();
        // En différé, le paiement n'a lieu que pendant les horaires de paie ;
        // les emplois toujours payables ignorent les horaires.
        boolean canPayNow = instant || job.alwaysPayable() || InGameTimeTracker.isPayPeriod(server);

        boolean changed = false;
        int paidNow = 0;
        int decoBlocks = 0;

        for (int i = 0; i < job.rules().size(); i++) {
            SalaryRule rule = job.rules().get(i);
            if (rule.trigger() != trigger) continue;

            // This is set before the payout check because progress changes even when nothing is
            // paid, and it must still be saved.
            changed = true;
            String key = JobDefinition.progressKey(rule, i);
            int progress = data.getProgress(key) + count;
            // Progress keeps only the remainder after full thresholds, so extra occurrences carry
            // over. Example: threshold 10, stored 7, count 5 gives 12, so 1 payout and 2 kept.
            int payouts = progress / rule.threshold();
            data.setProgress(key, progress % rule.threshold());
            if (payouts == 0) continue;

            int total = rule.reward() * payouts;
            // In instant mode end-of-month rules are not held; canPayNow is then true, so they are
            // paid at once.
            if (!instant && rule.schedule() == PaymentSchedule.FIN_DE_MOIS) {
                // Versé automatiquement à la fin du mois in-game.
                data.addPendingMonthly(total);
                player.method_7353(class_2561.method_43470("✦ +" + CurrencyConfig.format(total)
                        + " en attente (fin de mois in-game)")
                    .method_27692(class_124.field_1076), false);
            } else if (canPayNow) {
                paidNow += total;
            } else {
                // Comptabilisation différée : suspendue hors horaires,
                // versée au début de la prochaine paie.
                data.addPendingDeferred(total);
                player.method_7353(class_2561.method_43470("⏳ Salaire accumulé hors horaires : +"
                        + CurrencyConfig.format(total) + " (versé au début de la paie)")
                    .method_27692(class_124.field_1080), false);
            }
            // Decorative blocks are given per payout, whether the money is paid, held for month
            // end or deferred.
            if (rule.bonusDecoBlock()) decoBlocks += payouts;
        }

        // All immediate amounts from this call are merged into one deposit and one message.
        if (paidNow > 0) pay(player, data, paidNow, trigger.name(), server);
        for (int i = 0; i < decoBlocks; i++) giveDecoBlock(player);
        if (changed) dataManager.save(uuid);
    }

    /**
     * Verse aux joueurs connectés les salaires différés en attente. Les
     * salaires de fin de mois restent en attente jusqu'à {@link #processEndOfMonth}.
     */
    public void flushDeferredImmediatePayments(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerSalaryData data = dataManager.get(player.method_5667());
            // Seuls les différés (règles hors horaires) sont concernés.
            int total = data.takePendingDeferred();
            if (total <= 0) continue;
            pay(player, data, total, "DIFFERE", server);
            dataManager.save(player.method_5667());
        }
    }

    /**
     * Versement automatique de fin de mois in-game : fixe proratisé selon la
     * présence + salaires en attente. Couvre aussi les joueurs hors-ligne
     * (compte bancaire persistant).
     */
    public void processEndOfMonth(MinecraftServer server, long monthStartDay) {
        for (UUID uuid : dataManager.storedPlayers()) {
            class_3222 online = server.method_3760().method_14602(uuid);
            dataManager.edit(uuid, data -> {
            JobDefinition job = data.getJob();
            // Both pending amounts are taken here, even for players whose fixed part turns out to
            // be zero.
            int pending = data.takeAllPending();
            // Joueur inactif depuis le début du mois → pas de fixe.
            boolean active = data.getLastActiveDay() >= monthStartDay;
            // Inactive players get no fixed part. A negative job fixed amount is clamped to zero,
            // and jobless players get the configured amount.
            int base = !active ? 0 : (job != null ? Math.max(0, job.monthlyFixed())
                : SalaryConfig.joblessFixed());
            // Présence proratisée : sous le minimum requis, ratio jours/requis.
            int requis = SalaryConfig.presenceMinFixe();
            // Dividing the month's start day by the month length gives the month index. Math.max
            // keeps a zero month length from dividing by zero.
            int jours = data.joursPresence(monthStartDay / Math.max(1, SalaryConfig.monthDays()));
            int fixed = base;
            if (requis > 0 && base > 0) {
                // Below the required presence the fixed part scales down, and at or above it stays
                // whole. Example: base 1000, 20 required, 15 present gives 750.
                fixed = (int) Math.floor(base * Math.min(1.0, (double) jours / requis));
            }
            int total = pending + fixed;
            if (total <= 0) return;

            data.recordPayment(total, currentTick(server));
            // The label and event source say "fixed" whenever any fixed part is included, even if
            // pending money is mixed in.
            Bank.deposit(uuid,total, fixed > 0 ? "salaire fixe mensuel" : "salaire de fin de mois");
            DynastyEvents.SALARY_PAID.invoker().onSalaryPaid(uuid, total, fixed > 0 ? "FIXE_MENSUEL" : "FIN_DE_MOIS");
            // Offline players are still credited to the bank, just without a chat message.
            if (online != null) {
                online.method_7353(class_2561.method_43470("✦ Salaire mensuel versé : +"
                        + CurrencyConfig.format(total)
                        + ((requis > 0 && base > 0) ? "  (présence " + Math.min(jours, requis) + "/" + requis + " jours)" : ""))
                    .method_27692(class_124.field_1065), false);
            }
            });
        }
    }

    /** Marque la présence du joueur et, en mode immédiat, verse les arriérés. */
    public void onJoin(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        PlayerSalaryData data = dataManager.get(player.method_5667());
        // Both marks use the same in-game day, which month end compares against monthStartDay.
        data.setLastActiveDay(currentDay(server));
        data.marquerPresence(currentDay(server), SalaryConfig.monthDays());
        if (SalaryConfig.instantPay()) {
            // In instant mode, deferred and month-end arrears are both paid on join.
            int total = data.takeAllPending();
            if (total > 0) pay(player, data, total, "ARRIERE", server);
        }
        dataManager.save(player.method_5667());
    }

    private void pay(class_3222 player, PlayerSalaryData data, int coins,
                     String source, MinecraftServer server) {
        data.recordPayment(coins, currentTick(server));
        Bank.touch(player.method_5667(), player.method_5477().getString());
        Bank.deposit(player.method_5667(), coins, "salaire " + source.toLowerCase());
        DynastyEvents.SALARY_PAID.invoker().onSalaryPaid(player.method_5667(), coins, source);
        player.method_7353(class_2561.method_43470("✦ Salaire : ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470("+" + CurrencyConfig.format(coins))
                .method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470("  (solde : "
                    + CurrencyConfig.format(Bank.balance(player.method_5667())) + ")")
                .method_27692(class_124.field_1080)), false);
    }

    private void giveDecoBlock(class_3222 player) {
        class_1799 deco = DecoBlockPool.randomStack(player.method_59922());
        if (deco.method_7960()) return;
        // The name is read before the stack goes to the inventory, so the message does not depend
        // on what the insert leaves in it.
        class_2561 name = deco.method_7964();
        player.method_31548().method_7398(deco);
        player.method_7353(class_2561.method_43470("  + Bloc décoratif : ")
            .method_27692(class_124.field_1075)
            .method_10852(name.method_27661().method_27692(class_124.field_1068)), false);
    }

    /** Temps en ticks de l'overworld, ou ticks du serveur à défaut. */
    static long currentTick(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        return overworld != null ? overworld.method_8532() : server.method_3780();
    }

    static long currentDay(MinecraftServer server) {
        // An in-game day is 24000 ticks. Example: tick 50000 gives day 2.
        return currentTick(server) / InGameTimeTracker.DAY_TICKS;
    }

    /**
     * Déclenche le versement instantané des salaires en attente du joueur.
     */
    public void forcePayNow(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        PlayerSalaryData data = dataManager.get(player.method_5667());
        int total = data.takeAllPending();
        // Data is saved only when something was actually paid.
        if (total > 0) {
            pay(player, data, total, "FORCE", server);
            dataManager.save(player.method_5667());
        }
    }

}
