package com.norralor.salary.config;

import com.norralor.salary.job.JobDefinition;
import com.norralor.salary.job.SalaryConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Données de paie d'un joueur
 */
public class PlayerSalaryData {

    private String jobId;                      // ID du métier actuel (null = aucun)
    private final List<String> races          = new ArrayList<>(); // Races (facultatif)

    // Progression par règle : Map<clé de règle (contenant '#'), count>
    private final Map<String, Integer> progress = new HashMap<>();

    // Réserves : crédits accumulés (différés + mensuels), hors solde.
    private int pendingDeferred = 0;  // crédits différés
    private int pendingMonthly  = 0;  // réserve "monthly"

    // Statistique de paie
    private int  totalBalance;          // Solde total crédité
    private int  lastPayment;           // Montant de la dernière paie (affichage HUD)
    private long lastPaymentTick;       // Tick du dernier paiement

    // Gestion des bonus du mois
    private long lastBonusDay;       // Jour du dernier bonus
    private int  currentMonthDays;   // Nombre de jours écoulés dans le mois courant

    // Dernier jour absolu où ce joueur a été actif
    private long lastActiveDay;

    // Présence accumulée sur le mois RP courant (clé = totalDays / monthDays) :
    // nombre de jours DISTINCTS marqués. Remis à 0 au changement de mois
    // (voir marquerPresence).
    private long presenceMonth  = -1;
    /**
     * -1 means no month is tracked yet, so the first marquerPresence call always starts a fresh
     * count.
     */
    private int  presenceDays   = 0;
    private long lastPresenceDay = -1;

    public PlayerSalaryData() {
        this.jobId           = null;
        this.totalBalance    = 0;
        this.lastPayment     = 0;
        // -1 marks "never" for tick and day fields. The presence fields get their defaults from
        // their initialisers.
        this.lastPaymentTick = -1;
        this.lastBonusDay    = -1;
        this.currentMonthDays = 0;
        this.lastActiveDay   = -1;
    }

    // ====================================================================
    //  GETTERS / SETTERS
    // ====================================================================

    public String getJobId() { return jobId; }
    public int getTotalBalance() { return totalBalance; }
    public int getLastPayment() { return lastPayment; }
    public long getLastPaymentTick() { return lastPaymentTick; }
    public long getLastBonusDay() { return lastBonusDay; }
    public int getCurrentMonthDays() { return currentMonthDays; }
    public int getPendingDeferred() { return pendingDeferred; }
    public int getPendingMonthly()  { return pendingMonthly; }
    public long getLastActiveDay()  { return lastActiveDay; }

    /**
     * Returns a copy, so callers can change the list without touching this object.
     */
    public List<String> getRaces() { return new ArrayList<>(races); }
    /**
     * Replaces the whole list; null just clears it.
     */
    public void setRaces(List<String> list) { races.clear(); if (list != null) races.addAll(list); }

    public JobDefinition getJob() {
        return SalaryConfig.getJob(jobId);
    }

    public void setJobId(String id) { this.jobId = id; }

    /** Enregistre le dernier jour d'activité du joueur. */
    public void setLastActiveDay(long day) { this.lastActiveDay = day; }

    public void setLastBonusDay(long day) { this.lastBonusDay = day; }
    /**
     * No upper bound; callers reset it through resetMonthDays.
     */
    public void incrementMonthDays() { this.currentMonthDays++; }
    public void resetMonthDays() { this.currentMonthDays = 0; }

    /**
     * Marque un jour de présence RP. Ne compte qu'une fois par jour distinct ;
     * le compteur repart de zéro quand le mois change.
     *
     * @param day       jour absolu
     * @param monthDays durée d'un mois RP en jours
     */
    public void marquerPresence(long day, int monthDays) {
        // A monthDays of 0 or less is treated as 1, which avoids dividing by zero. Example: day 65
        // with 30-day months falls in month index 2.
        long monthIndex = day / Math.max(1, monthDays);
        // Any change of month index resets the count, including going back to an earlier month.
        if (monthIndex != presenceMonth) {
            presenceMonth = monthIndex;
            presenceDays = 0;
        }
        // Only a repeat of the last marked day is ignored. Days 10, 11, 10 count as 3.
        if (lastPresenceDay != day) { // une seule fois par jour distinct
            lastPresenceDay = day;
            presenceDays++;
        }
    }

    /**
     * Jours de présence RP accumulés pour le mois d'index {@code monthIndex} ;
     * 0 si ce n'est pas le mois suivi par {@link #marquerPresence}.
     */
    public int joursPresence(long monthIndex) {
        return presenceMonth == monthIndex ? presenceDays : 0;
    }

    // ====================================================================
    //  PROGRESSION
    // ====================================================================

    public void clearProgress() { progress.clear(); }

    public int getProgress(String ruleKey) {
        // An unknown rule key reads as 0.
        return progress.getOrDefault(ruleKey, 0);
    }

    public void setProgress(String ruleKey, int value) {
        progress.put(ruleKey, value);
    }

    // ====================================================================
    //  RÉSERVES (différées + mensuelles)
    // ====================================================================

    public void addPendingDeferred(int coins) { this.pendingDeferred += coins; }
    /**
     * Amounts are added as given; a negative amount reduces the reserve.
     */
    public void addPendingMonthly(int coins)  { this.pendingMonthly += coins; }

    /** Montant total des réserves. */
    public int getTotalPending() { return pendingDeferred + pendingMonthly; }

    /** Vide et renvoie la part "différée" des réserves. */
    public int takePendingDeferred() {
        int v = pendingDeferred;
        pendingDeferred = 0;
        return v;
    }

    /** Identique à {@link #takePendingDeferred()} pour la part "monthly" des réserves. */
    public int takePendingMonthly() {
        int v = pendingMonthly;
        pendingMonthly = 0;
        return v;
    }

    /** Vide et renvoie la réserve entière (différés + mensuels). */
    public int takeAllPending() {
        // Both parts are zeroed; the deferred part is taken first.
        return takePendingDeferred() + takePendingMonthly();
    }

    /**
     * Crédite le solde et mémorise le dernier paiement et son tick.
     * Ignoré si le montant n'est pas positif.
     */
    public void recordPayment(int coins, long tick) {
        // Zero or negative amounts leave the balance, lastPayment and the tick untouched.
        if (coins <= 0) return;
        totalBalance += coins;
        lastPayment = coins;
        lastPaymentTick = tick;
    }

    // ====================================================================
    //  SÉRIALISATION JSON
    // ====================================================================

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        // A null jobId is written as JSON null, which fromJson checks for explicitly.
        root.addProperty("jobId",           jobId);
        root.addProperty("totalBalance",    totalBalance);
        root.addProperty("lastPayment",     lastPayment);
        root.addProperty("lastPaymentTick", lastPaymentTick);
        root.addProperty("lastBonusDay",    lastBonusDay);
        root.addProperty("currentMonthDays",currentMonthDays);
        root.addProperty("pendingDeferred", pendingDeferred);
        root.addProperty("pendingMonthly",  pendingMonthly);
        root.addProperty("lastActiveDay",   lastActiveDay);
        root.addProperty("presenceMonth",   presenceMonth);
        root.addProperty("presenceDays",    presenceDays);
        root.addProperty("lastPresenceDay", lastPresenceDay);
        JsonArray r = new JsonArray(); races.forEach(r::add);
        root.add("races", r);
        JsonObject prog = new JsonObject();
        // Progress is stored as a flat object of rule key → count.
        progress.forEach(prog::addProperty);
        root.add("progress", prog);
        return root;
    }

    public static PlayerSalaryData fromJson(JsonObject obj) {
        // Keys missing from the file keep the constructor defaults, so files without the newer
        // fields still load.
        PlayerSalaryData d = new PlayerSalaryData();
        if (obj.has("jobId") && !obj.get("jobId").isJsonNull())
            d.jobId = obj.get("jobId").getAsString();
        if (obj.has("totalBalance"))    d.totalBalance    = obj.get("totalBalance").getAsInt();
        if (obj.has("lastPayment"))     d.lastPayment     = obj.get("lastPayment").getAsInt();
        if (obj.has("lastPaymentTick")) d.lastPaymentTick = obj.get("lastPaymentTick").getAsLong();
        if (obj.has("lastBonusDay"))    d.lastBonusDay    = obj.get("lastBonusDay").getAsLong();
        if (obj.has("currentMonthDays"))d.currentMonthDays= obj.get("currentMonthDays").getAsInt();
        if (obj.has("pendingDeferred")) d.pendingDeferred = obj.get("pendingDeferred").getAsInt();
        if (obj.has("pendingMonthly"))  d.pendingMonthly  = obj.get("pendingMonthly").getAsInt();
        if (obj.has("lastActiveDay"))   d.lastActiveDay   = obj.get("lastActiveDay").getAsLong();
        if (obj.has("presenceMonth"))   d.presenceMonth   = obj.get("presenceMonth").getAsLong();
        if (obj.has("presenceDays"))    d.presenceDays    = obj.get("presenceDays").getAsInt();
        if (obj.has("lastPresenceDay")) d.lastPresenceDay = obj.get("lastPresenceDay").getAsLong();
        if (obj.has("races") && obj.get("races").isJsonArray())
            obj.getAsJsonArray("races").forEach(e -> d.races.add(e.getAsString()));
        // Ancien format : un objet "pending" (clé → montant), reporté dans la réserve différée.
        if (obj.has("pending") && obj.get("pending").isJsonObject()) {
            obj.getAsJsonObject("pending").entrySet()
                .forEach(e -> d.pendingDeferred += e.getValue().getAsInt());
        }
        // A "progress" value that is not an object throws here; load() catches it and falls back
        // to blank data.
        if (obj.has("progress")) {
            obj.getAsJsonObject("progress").entrySet()
                .forEach(e -> { if (e.getKey().contains("#")) d.progress.put(e.getKey(), e.getValue().getAsInt()); });
        }
        return d;
    }
}
