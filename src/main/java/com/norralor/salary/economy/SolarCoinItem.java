/*
 * Moves coins from the held stack into the player's SolarBank balance and shows the new total, or
 * adds four tooltip lines about the coin. A balance change happens only when
 * CurrencyConfig.coinsEnabled is set and the user is a class_3222; in every other case the stack
 * is returned unchanged.
 */
package com.norralor.salary.economy;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * <b>SolarCoins</b> — la monnaie tangible des marchands de Solaris.
 *
 * <p>Cliquer droit avec dans la main les verse <b>automatiquement au solde
 * SolarCoin</b> du joueur (maintenir Accroupi pour une seule pièce).
 */
public class SolarCoinItem extends class_1792 {

    public SolarCoinItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!CurrencyConfig.coinsEnabled) return class_1271.method_22430(stack);

        // When method_8608 is true on the world, this returns before touching the stack or any
        // balance, so only the other side changes them.
        if (world.method_8608()) return class_1271.method_29237(stack, true);

        if (user instanceof class_3222 player) {
            // One coin when method_5715 is true on the user, otherwise the whole stack count: a
            // stack of 12 deposits 12.
            int amount = user.method_5715() ? 1 : stack.method_7947();
            stack.method_7934(amount);   // on consomme l'ITEM : la pièce devient du solde
            Bank.touch(player.method_5667(), player.method_5477().getString());
            // For a positive amount, deposit always returns true and saturates at Long.MAX_VALUE,
            // so the coins already taken from the stack are not lost to a refused deposit.
            SolarBank.deposit(player.method_5667(), amount, "dépôt de pièces");
            // The balance is read after the deposit, so the message shows the new total.
            player.method_7353(class_2561.method_43470("+" + CurrencyConfig.solarFormat(amount)
                    + " versés · solde : ").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(CurrencyConfig.solarFormat(SolarBank.balance(player.method_5667())))
                    .method_27692(class_124.field_1054)), true);
            return class_1271.method_29237(stack, false);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Monnaie des marchands de Solaris")
            .method_27695(class_124.field_1054, class_124.field_1056));
        // The rate shown comes from CurrencyConfig.solarPerMoon, the same rate SolarBank
        // conversions use; the conversion fee is not shown.
        tooltip.add(class_2561.method_43470(CurrencyConfig.solarPerMoon + " " + CurrencyConfig.solarPlural
            + " = 1 " + CurrencyConfig.name + " (/banque moneytrade)")
            .method_27692(class_124.field_1076));
        tooltip.add(class_2561.method_43470("Clic droit : verser au solde").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Accroupi + clic droit : une seule pièce")
            .method_27692(class_124.field_1080));
    }
}
