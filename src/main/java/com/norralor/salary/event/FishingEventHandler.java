/*
 * Turns caught fish and cooked meals into salary events. Each handler checks the stack with
 * FoodRegistry and, on a match, records its method_7947 count in the shared SalaryManager under
 * its own trigger. A catch of 3 fish therefore records 3, and a non-matching stack records
 * nothing.
 */
package com.norralor.salary.event;

import com.norralor.salary.job.SalaryTrigger;
import com.norralor.salary.util.FoodRegistry;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class FishingEventHandler {

    private final SalaryManager salaryManager;

    public FishingEventHandler(SalaryManager salaryManager) {
        this.salaryManager = salaryManager;
    }

    /** Comptabilise une prise de pêche si c'est un poisson. */
    public void onFishCaught(class_3222 player, class_1799 caughtStack) {
        if (FoodRegistry.isFish(caughtStack)) {
            salaryManager.recordEvent(player, SalaryTrigger.POISSON_PECHE, caughtStack.method_7947());
        }
    }

    /** Comptabilise une nourriture cuite. */
    public void onMealCooked(class_3222 player, class_1799 result) {
        if (FoodRegistry.isCookedFood(result)) {
            salaryManager.recordEvent(player, SalaryTrigger.PLAT_CUISINE, result.method_7947());
        }
    }
}
