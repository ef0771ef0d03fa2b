package com.norralor.salary.economy;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Monnaies physiques : MoonCoin (mooncoin) et SolarCoin (solarcoin).
 */
public final class ModItems {

    private ModItems() {
    }

    public static final class_2960 MOONCOIN_ID = class_2960.method_60655("norralor_salary", "mooncoin");
    /**
     * Null until register() runs.
     */
    public static class_1792 MOONCOIN;

    public static final class_2960 SOLARCOIN_ID = class_2960.method_60655("norralor_salary", "solarcoin");
    /**
     * Null until register() runs.
     */
    public static class_1792 SOLARCOIN;

    /**
     * Both coins use the namespace "norralor_salary", which is also the name of the data
     * folder used by Loans.
     */
    public static void register() {
        MOONCOIN = class_2378.method_10230(class_7923.field_41178, MOONCOIN_ID,
                new MoonCoinItem(new class_1792.class_1793().method_7889(64)));
        SOLARCOIN = class_2378.method_10230(class_7923.field_41178, SOLARCOIN_ID,
                new SolarCoinItem(new class_1792.class_1793().method_7889(64)));

        // Ajout des deux monnaies à un onglet de l'inventaire créatif.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> {
            entries.method_45421(MOONCOIN);
            entries.method_45421(SOLARCOIN);
        });
    }
}
