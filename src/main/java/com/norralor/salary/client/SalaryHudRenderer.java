/*
 * Draws the salary panel beside the inventory screen each frame, reading every value from the
 * ClientSalaryCache singleton that the network receiver fills through update. The caller passes
 * the inventory rectangle; render places a fixed-size panel to its left, paints the background and
 * borders, then writes seven label/value lines from top to bottom, advancing a running y by one
 * line height each time. formatNumber shortens the balance figures.
 */
package com.norralor.salary.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Affiche un panneau de statut salaire NorraLor dans l'écran d'inventaire.
 *
 * Positionné à gauche du panneau d'inventaire.
 */
@Environment(EnvType.CLIENT)
public class SalaryHudRenderer {

    // --- Palette ---
    private static final int PANEL_W      = 112;
    /**
     * Fixed panel size; render trusts it to fit all seven lines and never measures the text
     * block's height.
     */
    private static final int PANEL_H      = 93;
    private static final int PADDING      = 5;
    private static final int COLOR_BG     = 0xCC0A0A1A;   // semi-transparent sombre
    private static final int COLOR_BORDER = 0xFF2A2A4A;
    private static final int COLOR_BORDER_GLOW = 0x553355AA;
    private static final int COLOR_TITLE  = 0xFFFFFFFF;
    private static final int COLOR_ACTIVE = 0xFF55FF55;   // vert vif
    private static final int COLOR_INACTIVE = 0xFFFF5555; // rouge
    private static final int COLOR_GOLD   = 0xFFFFD700;
    private static final int COLOR_GREEN_LIGHT = 0xFF88FF88;
    private static final int COLOR_GRAY   = 0xFFAAAAAA;
    private static final int COLOR_LABEL  = 0xFF8899BB;
    // Couleurs lune solaire
    private static final int COLOR_SOLAR  = 0xFFFFFF55;   // jaune
    private static final int COLOR_SOLAR_STAR = 0xFFCC66FF; // violet

    /**
     * Rendu du panneau de statut salaire.
     */
    public static void render(class_332 context,
                              int inventoryScreenX,
                              int inventoryScreenY,
                              int inventoryScreenWidth,
                              int inventoryScreenHeight) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn when field_1724 is null, because the last line reads its name through
        // method_5477.
        if (mc.field_1724 == null) return;

        // The fields are written by ClientSalaryCache.update, which the receiver posts through
        // client().execute, so reads and writes happen on the same client thread.
        ClientSalaryCache cache = ClientSalaryCache.INSTANCE;

        // ── Données ──────────────────────────────────────────────────────
        String jobDisplay    = (cache.jobDisplayName != null) ? cache.jobDisplayName : "Aucun métier";
        // The ACTIF state depends only on whether a job name was received, not on payStatus.
        boolean active       = cache.jobDisplayName != null;
        long balance         = cache.balance;
        String moon          = cache.symbol;
        int lastPay          = cache.lastPayment;
        int pending          = cache.pendingBalance;
        String playerName    = mc.field_1724.method_5477().getString();

        // ── Positionnement : à GAUCHE du panneau d'inventaire ────────────
        int panelX = Math.max(2, inventoryScreenX - PANEL_W - 4);
        // The panel sits 4 px left of the inventory and is centred on it vertically; with a 480 px
        // wide screen, inventoryX = 152 gives panelX = max(2, 152 - 112 - 4) = 36, and panelY =
        // inventoryY + 83 - 46. The floor of 2 keeps it on screen when the inventory is near the
        // left edge.
        int panelY = inventoryScreenY + (inventoryScreenHeight / 2) - (PANEL_H / 2);

        // ── Fond + bordures ───────────────────────────────────────────────
        context.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COLOR_BG);
        // The four one-pixel borders are drawn after the background so they cover its edges.
        context.method_25294(panelX,             panelY,             panelX + PANEL_W, panelY + 1,       COLOR_BORDER);
        context.method_25294(panelX,             panelY + PANEL_H-1, panelX + PANEL_W, panelY + PANEL_H, COLOR_BORDER);
        context.method_25294(panelX,             panelY,             panelX + 1,       panelY + PANEL_H, COLOR_BORDER);
        context.method_25294(panelX + PANEL_W-1, panelY,             panelX + PANEL_W, panelY + PANEL_H, COLOR_BORDER);
        // Reflet intérieur en haut
        context.method_25294(panelX + 1, panelY + 12, panelX + PANEL_W - 1, panelY + 13, COLOR_BORDER_GLOW);

        class_327 font = mc.field_1772;
        // Every line advances by the font height plus a 2 px gap; the title adds 2 px more.
        int lineH = font.field_2000 + 2;
        int textX = panelX + PADDING;
        int y     = panelY + PADDING;

        // ── Titre ────────────────────────────────────────────────────────
        String title = "✦ " + jobDisplay.toUpperCase();
        // Usable width is 112 - 2 × 5 = 102 px; a longer title is cut to 99 px so the appended
        // ellipsis still fits.
        if (font.method_1727(title) > PANEL_W - PADDING * 2) {
            title = font.method_27523(title, PANEL_W - PADDING * 2 - 3) + "…";
        }
        context.method_51439(font, class_2561.method_43470(title), textX, y, COLOR_TITLE, true);
        y += lineH + 2;

        // ── Ligne Statut ─────────────────────────────────────────────────
        String statutLabel = "Statut: ";
        String statutValue = active ? "ACTIF" : "INACTIF";
        int statutColor    = active ? COLOR_ACTIVE : COLOR_INACTIVE;

        context.method_51439(font, class_2561.method_43470(statutLabel), textX, y, COLOR_LABEL, false);
        // Each value starts at textX plus the measured label width, so labels can change length
        // without overlapping.
        context.method_51439(font, class_2561.method_43470(statutValue),
                textX + font.method_1727(statutLabel), y, statutColor, true);
        y += lineH;

        // ── Ligne Solde ──────────────────────────────────────────────────
        context.method_51439(font, class_2561.method_43470("Solde: "), textX, y, COLOR_LABEL, false);
        String balStr = formatNumber(balance) + " " + moon;
        context.method_51439(font, class_2561.method_43470(balStr),
                textX + font.method_1727("Solde: "), y, COLOR_GOLD, true);
        y += lineH;

        // ── Ligne Lune Solaire ────────────────────────────────────────────
        context.method_51439(font, class_2561.method_43470("Solaire: "), textX, y, COLOR_LABEL, false);
        // The trailing space is part of solStr, so the symbol drawn next, in its own colour,
        // starts one space after the number.
        String solStr  = formatNumber(cache.solarBalance) + " ";
        int    solX    = textX + font.method_1727("Solaire: ");
        context.method_51439(font, class_2561.method_43470(solStr), solX, y, COLOR_SOLAR, true);
        context.method_51439(font, class_2561.method_43470(cache.solarSymbol), solX + font.method_1727(solStr), y, COLOR_SOLAR_STAR, true);
        y += lineH;

        // ── Ligne Dernier paiement ────────────────────────────────────────
        context.method_51439(font, class_2561.method_43470("Dernier: "), textX, y, COLOR_LABEL, false);
        // Zero or negative amounts show a dash instead of a signed figure.
        String lastStr = lastPay > 0 ? ("+" + lastPay + " " + moon) : "—";
        context.method_51439(font, class_2561.method_43470(lastStr),
                textX + font.method_1727("Dernier: "), y, COLOR_GREEN_LIGHT, false);
        y += lineH;

        // ── Ligne Réserve ────────────────────────────────────────────────
        context.method_51439(font, class_2561.method_43470("Attente: "), textX, y, COLOR_LABEL, false);
        String pendStr = pending > 0 ? ("+" + pending + " " + moon) : "—";
        context.method_51439(font, class_2561.method_43470(pendStr),
                textX + font.method_1727("Attente: "), y, 0xFFCC88FF, false);
        y += lineH;

        // ── Ligne Période (2 = instantanée, 1 = en cours, 0 = hors horaires) ──
        context.method_51439(font, class_2561.method_43470("Paie: "), textX, y, COLOR_LABEL, false);
        // Only 2 and 1 have their own texts; any other byte, 0 included, reads as "Hors horaires".
        String payPeriod = cache.payStatus == 2 ? "Instantanée"
                         : cache.payStatus == 1 ? "En cours ✓"
                         :                        "Hors horaires";
        // The colour turns gray only for exactly 0, so any other status uses the active green.
        int periodColor = cache.payStatus == 0 ? COLOR_GRAY : COLOR_ACTIVE;
        context.method_51439(font, class_2561.method_43470(payPeriod),
                textX + font.method_1727("Paie: "), y, periodColor, false);
        y += lineH;

        // ── Ligne Joueur ─────────────────────────────────────────────────
        context.method_51439(font, class_2561.method_43470("Employé: "), textX, y, COLOR_LABEL, false);
        // The player name is cut to the width left after the label, with no ellipsis, unlike the
        // title.
        String name = font.method_27523(playerName, PANEL_W - PADDING * 2 - font.method_1727("Employé: "));
        context.method_51439(font, class_2561.method_43470(name),
                textX + font.method_1727("Employé: "), y, COLOR_GRAY, false);
    }

    // ------------------------------------------------------------------ //
    //  Utilitaires
    // ------------------------------------------------------------------ //

    /** Formate un nombre : séparateurs de milliers, puis M au-delà du million. */
    private static String formatNumber(long n) {
        // Values of a million or more keep one decimal: 1,500,000 becomes "1.5M". String.format
        // uses the default locale, so the decimal and grouping marks may vary.
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        // From 1,000 up, grouping separators are added, so 12345 becomes "12,345"; negative values
        // fail both tests and print plainly, as -5000.
        if (n >= 1_000)     return String.format("%,d", n);
        return String.valueOf(n);
    }
}
