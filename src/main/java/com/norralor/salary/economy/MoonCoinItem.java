/*
 * Turns a right-click with this coin item into a deposit to the player's Bank balance. method_7836
 * takes the stack in the used hand and stops early when CurrencyConfig.coinsEnabled is false or
 * world.method_8608() is true. Otherwise, for a class_3222 user, it shrinks the stack, credits the
 * Bank and shows the new balance in a message. method_7851 only adds three fixed tooltip lines.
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
 * La monnaie physique du MoonSisters Coven.
 * <ul>
 *   <li><b>Clic droit</b> → verse toute la pile au solde virtuel et la consomme.</li>
 *   <li><b>Accroupi + clic droit</b> → ne verse qu'<u>une seule</u> pièce (même si la
 *       stack est plus grande), pour dépôt fractionné.</li>
 * </ul>
 */
public class MoonCoinItem extends class_1792 {

    public MoonCoinItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // With coins disabled, the stack comes back unchanged, so nothing is consumed or credited.
        if (!CurrencyConfig.coinsEnabled)
            return class_1271.method_22430(stack);

        if (world.method_8608())
            return class_1271.method_29237(stack, true);

        if (user instanceof class_3222 player) {
            // One coin when method_5715() holds (the crouching case in the class doc), else the
            // whole stack; e.g. 40 coins deposit 40, or 1 and leave 39.
            int count = user.method_5715() ? 1 : stack.method_7947();
            stack.method_7934(count);

            // touch runs before deposit, keyed by the same method_5667 id that deposit and balance
            // use.
            Bank.touch(player.method_5667(), player.method_5477().getString());
            Bank.deposit(player.method_5667(), count, "dépôt de pièces");
            // The balance is read after the deposit, so it already includes this count.
            player.method_7353(class_2561.method_43470("+" + CurrencyConfig.format(count) + " versés · solde : ")
                    .method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(CurrencyConfig.format(Bank.balance(player.method_5667())))
                            .method_27692(class_124.field_1065)), true);
            return class_1271.method_29237(stack, false);
        }

        // A user that is not a class_3222 gets the same unchanged result as the disabled case.
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Monnaie du MoonSisters Coven").method_27695(class_124.field_1064, class_124.field_1056));
        tooltip.add(class_2561.method_43470("Clic droit : verser au solde").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Accroupi + clic droit : une seule pièce").method_27692(class_124.field_1080));
    }
}
