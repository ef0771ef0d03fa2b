/*
 * Sends a SalaryPacket to each online player who can receive it, once every 40 server ticks. Each
 * packet is built from the player's salary data, bank balances and the configured currency
 * symbols. One tick counter, kept across server ticks, throttles the sends. The pay status is
 * computed once per batch, so every player in that batch gets the same value.
 */
package com.norralor.salary.network;

import com.norralor.salary.config.PlayerSalaryData;
import com.norralor.salary.config.SalaryDataManager;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.SolarBank;
import com.norralor.salary.event.InGameTimeTracker;
import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.SalaryConfig;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class SalaryPacketSender {
    private static final int INTERVAL = 40;

    private final SalaryDataManager dataManager;
    private int ticks = 0;

    public SalaryPacketSender(SalaryDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void register() {
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);
    }

    private void onTick(MinecraftServer server) {
        // The counter rises at the end of each tick. Ticks 1 to 39 return early; the 40th resets
        // it to 0 and sends, so one batch goes out per 40 ticks.
        if (++ticks < INTERVAL) return;
        ticks = 0;

        // Status is 2 when instant pay is on, else 1 inside a pay period, else 0. Instant pay wins
        // even during a pay period.
        byte status = SalaryConfig.instantPay() ? (byte) 2
                : InGameTimeTracker.isPayPeriod(server) ? (byte) 1 : (byte) 0;

        for (class_3222 player : server.method_3760().method_14571()) {
            // A player who cannot receive this payload, or has no salary data, is skipped. A
            // player without a job gets a null name, which is sent as empty text.
            if (!ServerPlayNetworking.canSend(player, SalaryPacket.ID)) continue;
            PlayerSalaryData data = dataManager.get(player.method_5667());
            if (data == null) continue;

            JobDefinition job = data.getJob();
            SalaryPacket pkt = new SalaryPacket(
                    job != null ? job.displayName() : null,
                    Bank.balance(player.method_5667()),
                    data.getLastPayment(),
                    data.getTotalPending(),
                    status,
                    CurrencyConfig.symbol,
                    SolarBank.balance(player.method_5667()),
                    CurrencyConfig.solarSymbol
            );
            ServerPlayNetworking.send(player, pkt);
        }
    }
}
