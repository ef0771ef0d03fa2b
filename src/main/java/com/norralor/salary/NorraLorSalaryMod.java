/*
 * Sets up the mod when Fabric initializes it: loads the configs, registers items, builds the
 * shared managers and the salary payload type, then registers handlers and commands. Server-side
 * callbacks then drive the persistent stores. On server start, each store loads from one
 * normalized path. Every 100 ticks, changed bank data is saved. On join and disconnect, player
 * data enters and leaves DATA_MANAGER. On stop, a final save runs for each store. The public
 * static managers are shared with other classes and stay null until onInitialize has run.
 */
package com.norralor.salary;

import com.norralor.salary.command.SalaryCommand;
import com.norralor.salary.compat.HiddenRealmCompat;
import com.norralor.salary.compat.HiddenRealmEventBridge;
import com.norralor.salary.config.SalaryDataManager;
import com.norralor.salary.cosmetics.CosmeticCommands;
import com.norralor.salary.cosmetics.CosmeticConfig;
import com.norralor.salary.cosmetics.CosmeticLibrary;
import com.norralor.salary.economy.Bank;
import com.norralor.salary.economy.BankCommands;
import com.norralor.salary.economy.CurrencyConfig;
import com.norralor.salary.economy.Economie;
import com.norralor.salary.economy.LoanConfig;
import com.norralor.salary.economy.Loans;
import com.norralor.salary.economy.ModItems;
import com.norralor.salary.economy.SolarBank;
import com.norralor.salary.event.FishingEventHandler;
import com.norralor.salary.event.InGameTimeTracker;
import com.norralor.salary.event.SalaryEventHandler;
import com.norralor.salary.event.SalaryManager;
import com.norralor.salary.job.SalaryConfig;
import com.norralor.salary.network.SalaryPacket;
import com.norralor.salary.network.SalaryPacketSender;
import com.norralor.salary.race.RaceCommands;
import com.norralor.salary.race.RaceConfig;
import com.norralor.salary.util.DecoBlockPool;
import com.norralor.salary.util.FoodRegistry;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du mod NorraLor Salary.
 */
public class NorraLorSalaryMod implements ModInitializer {

    public static final String MOD_ID  = "norralor_salary";
    public static final String VERSION = "4.0.0";
    public static final Logger LOGGER  = LoggerFactory.getLogger(MOD_ID);

    // ── Références publiques ──────────────────────────────────────────────────
    public static SalaryDataManager DATA_MANAGER;
    /**
     * Set once in onInitialize; before that these fields are null, which is why DynastyRaces
     * checks DATA_MANAGER for null and returns an empty list or false.
     */
    public static SalaryManager     SALARY_MANAGER;
    public static InGameTimeTracker TIME_TRACKER;
    public static FishingEventHandler FISHING;

    // Tick counter pour la banque
    private static final int BANK_SAVE_TICKS = 100;

    /**
     * Counts server ticks since the last bank save and is reset to 0 at each server start and every
     * BANK_SAVE_TICKS (100) ticks, so a save attempt runs about every 5 s at the normal 20 ticks per
     * second.
     */
    private int bankTicks = 0;

    @Override
    public void onInitialize() {
        LOGGER.info("[NorraLor Salary] Initialisation v{}…", VERSION);

        // 1. Configuration
        SalaryConfig.load();
        // All configs are loaded and items registered before any manager or handler is built, so
        // those constructors and registrations run after configuration is read.
        CurrencyConfig.load();
        LoanConfig.load();
        CosmeticConfig.load();
        RaceConfig.load();
        ModItems.register();

        // 2. Managers
        DATA_MANAGER   = new SalaryDataManager();
        // SALARY_MANAGER, TIME_TRACKER and FISHING all wrap the same DATA_MANAGER or
        // SALARY_MANAGER instance, so they share one player-data cache.
        SALARY_MANAGER = new SalaryManager(DATA_MANAGER);
        TIME_TRACKER   = new InGameTimeTracker(DATA_MANAGER, SALARY_MANAGER);
        FISHING        = new FishingEventHandler(SALARY_MANAGER);

        // 3. Enregistrement du type de payload (packet salaire)
        PayloadTypeRegistry.playS2C().register(SalaryPacket.ID, SalaryPacket.CODEC);

        // 4. Handlers
        TIME_TRACKER.register();
        // These calls only attach listeners and commands; nothing is paid or saved until the
        // server is running.
        new SalaryEventHandler(SALARY_MANAGER).register();
        new HiddenRealmEventBridge(SALARY_MANAGER).register();
        new SalaryPacketSender(DATA_MANAGER).register();
        new SalaryCommand(DATA_MANAGER, SALARY_MANAGER).register();
        new BankCommands().register();
        CosmeticCommands.register();
        RaceCommands.register();

        // 5. Serveur démarré : pool d'items décoratifs + plats pré-connus par le cuisinier + banque
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // DATA_MANAGER gets the server first; each store then loads from the normalized path
            // of server.method_27050(class_5218.field_24188), which is computed again for every
            // call.
            DATA_MANAGER.init(server);
            Bank.load(server.method_27050(net.minecraft.class_5218.field_24188).normalize());
            SolarBank.load(server.method_27050(net.minecraft.class_5218.field_24188).normalize());
            Economie.start(server.method_27050(net.minecraft.class_5218.field_24188).normalize());
            Loans.load(server.method_27050(net.minecraft.class_5218.field_24188).normalize());
            // Loans.verserFonds runs only after Bank, SolarBank, Economie and Loans have all
            // loaded.
            Loans.verserFonds();
            CosmeticLibrary.load(server.method_27050(net.minecraft.class_5218.field_24188).normalize());
            // Resetting here makes a restart in the same process count from zero, so the first
            // periodic save comes 100 ticks after start.
            TIME_TRACKER.reset();
            bankTicks = 0;
            DecoBlockPool.build();
            FoodRegistry.build();
            HiddenRealmCompat.init();
            LOGGER.info("[NorraLor Salary] Prêt. Monnaie : {} ({}) | paie {}",
                    CurrencyConfig.name, CurrencyConfig.symbol,
                    SalaryConfig.instantPay() ? "instantanée" : "aux horaires");
            LOGGER.info("[NorraLor Salary] Pool déco : {} blocs | {} plats cuisinier",
                    DecoBlockPool.poolSize(), FoodRegistry.knownFoodsCount());
        });

        // 6. Tick serveur : sauvegarde banque périodique
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            bankTicks++;
            if (bankTicks >= BANK_SAVE_TICKS) {
                // Ticks 1 to 99 only increment the counter; on tick 100 it returns to 0 and both
                // saves are attempted. Economie.verifier runs only when that save tick also has
                // server.method_3780() divisible by 1200.
                bankTicks = 0;
                Bank.saveIfDirty();       // sauvegarde la banque si modifiée
                SolarBank.saveIfDirty();  // idem pour le livre solaire

                // Vérification périodique de l'économie (toutes les ~60 s)
                if (server.method_3780() % 1200 == 0) { Economie.verifier(); }
            }
        });

        // 7. Joueur connecté : chargement salaire + compte bancaire + prêts
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The player's record is loaded into DATA_MANAGER before SALARY_MANAGER.onJoin runs,
            // and SALARY_MANAGER is built on that same DATA_MANAGER. The bank entry is touched
            // with the UUID and the current name string.
            DATA_MANAGER.load(handler.field_14140.method_5667());
            Bank.touch(handler.field_14140.method_5667(),
                        handler.field_14140.method_5477().getString());
            SALARY_MANAGER.onJoin(handler.field_14140);
            Loans.onJoin(handler.field_14140);
        });

        // 8. Joueur déconnecté : déchargement cache
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Only the DATA_MANAGER cache is released here; bank and loan data stay loaded until
            // the next save.
            DATA_MANAGER.unload(handler.field_14140.method_5667());
        });

        // 9. Arrêt serveur : sauvegarde finale salaires + banque
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Chaque sauvegarde est isolée : un échec n'emporte pas les autres.
            boolean ok = sauvegarder("salaires", DATA_MANAGER::saveAll);
            // The non-short-circuit &= keeps running the later saves after a failure. For example,
            // if the bank save fails, ok becomes false, but the solar bank and loans are still
            // saved. The success line is logged only when all four succeed.
            ok &= sauvegarder("banque",          Bank::save);
            ok &= sauvegarder("banque solaire",   SolarBank::save);
            ok &= sauvegarder("prêts",            Loans::save);
            if (ok) LOGGER.info("[NorraLor Salary] Données et banque sauvegardées.");
        });

        LOGGER.info("[NorraLor Salary] Initialisation terminée.");
    }

    /**
     * Catches any Exception from the save, logs it with the given name and stack trace, and
     * returns false; an Error is not caught and propagates to the caller.
     */
    private static boolean sauvegarder(String nom, Runnable sauvegarde) {
        try { sauvegarde.run(); return true; }
        catch (Exception e) {
            LOGGER.error("[NorraLor Salary] Sauvegarde impossible : {}", nom, e);
            return false;
        }
    }
}
