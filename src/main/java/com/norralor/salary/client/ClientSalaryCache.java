package com.norralor.salary.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Cache local des données salary du joueur — rempli par le paquet SalaryPacket.
 */
@Environment(EnvType.CLIENT)
public final class ClientSalaryCache {

    /**
     * Single shared instance, written by the network handler and read by the HUD.
     */
    public static final ClientSalaryCache INSTANCE = new ClientSalaryCache();

    /**
     * Null means no job; the HUD reads this as the inactive status.
     */
    public String jobDisplayName  = null;
    public long   balance         = 0;
    public int    lastPayment     = 0;
    public int    pendingBalance  = 0;
    public byte   payStatus       = 2; // 2 = paie instantanée

    public String symbol          = "☾";

    // Lune solaire
    public long   solarBalance    = 0;
    public String solarSymbol     = "✦";
    /** Timestamp de la dernière réception réseau (ms) */
    public long   lastUpdate      = 0;

    private ClientSalaryCache() {}

    /** Appelé depuis le handler réseau. */
    public void update(String jobName, long balance, int lastPayment, int pendingBalance,
                       byte payStatus, String symbol, long solarBalance, String solarSymbol) {
        this.jobDisplayName = jobName;
        this.balance        = balance;
        this.lastPayment    = lastPayment;
        this.pendingBalance = pendingBalance;
        this.payStatus      = payStatus;
        // A null or empty symbol keeps the previous one, so the currency never renders blank.
        if (symbol != null && !symbol.isEmpty()) this.symbol       = symbol;
        this.solarBalance  = solarBalance;
        if (solarSymbol != null && !solarSymbol.isEmpty()) this.solarSymbol = solarSymbol;
        this.lastUpdate     = System.currentTimeMillis();
    }

    /** Remet le cache à zéro. */
    public void reset() {
        // Symbols and lastUpdate are left as they were; payStatus returns to 2, the same default
        // as the field initialiser.
        jobDisplayName = null;
        balance        = 0;
        lastPayment    = 0;
        pendingBalance = 0;
        payStatus      = 2;
        solarBalance   = 0;
    }
}
