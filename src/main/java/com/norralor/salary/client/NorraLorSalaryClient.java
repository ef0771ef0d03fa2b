package com.norralor.salary.client;

import com.norralor.salary.network.SalaryPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_490;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée CLIENT de NorraLor Salary.
 *
 * Responsabilités :
 *   1. Recevoir le paquet S2C {@link SalaryPacket}
 *   2. Mettre à jour le {@link ClientSalaryCache}
 *   3. Afficher le {@link SalaryHudRenderer} à côté de l'écran d'inventaire
 */
@Environment(EnvType.CLIENT)
public class NorraLorSalaryClient implements ClientModInitializer {

    /**
     * All client-side log lines share this logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("DCSalary/Client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[NorraLor Salary] Initialisation client…");

        // ── Réception des données salary depuis le serveur ────────────────
        ClientPlayNetworking.registerGlobalReceiver(SalaryPacket.ID, (payload, context) -> {
            // The update is queued on the client thread, which also draws the HUD, so the panel
            // never reads a half-written cache.
            context.client().execute(() ->
                ClientSalaryCache.INSTANCE.update(
                    payload.jobDisplayName(),
                    payload.balance(),
                    payload.lastPayment(),
                    payload.pendingBalance(),
                    payload.payStatus(),
                    payload.symbol(),
                    payload.solarBalance(),
                    payload.solarSymbol()
                )
            );
        });

        // ── Panneau salaire à gauche de l'inventaire (176 × 166, centré) ──
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof class_490) {
                ScreenEvents.afterRender(screen).register((s, context, mouseX, mouseY, delta) ->
                        SalaryHudRenderer.render(context, (width - 176) / 2, (height - 166) / 2, 176, 166));
            }
        });

        LOGGER.info("[NorraLor Salary] Client prêt.");
    }
}
