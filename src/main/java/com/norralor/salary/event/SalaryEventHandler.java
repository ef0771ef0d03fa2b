/*
 * Counts ore mining toward salary. register hooks PlayerBlockBreakEvents.AFTER, and for each block
 * a class_3222 player breaks that isOre accepts, it records one MINERAI_MINE event in the shared
 * SalaryManager.
 */
package com.norralor.salary.event;

import com.norralor.salary.job.SalaryTrigger;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_3222;
import net.minecraft.class_3481;

public class SalaryEventHandler {

    private final SalaryManager salaryManager;

    public SalaryEventHandler(SalaryManager salaryManager) {
        this.salaryManager = salaryManager;
    }

    /**
     * Each call adds another listener, so calling it twice would record every ore break twice.
     */
    public void register() {
        PlayerBlockBreakEvents.AFTER.register(((world, player, pos, state, entity) -> {
            if (player instanceof class_3222 serverPlayer) {
                class_2248 block = state.method_26204();
                if (isOre(block)) {
                    // The amount is fixed at 1 per broken block, unlike the fishing handler, which
                    // uses the stack count.
                    salaryManager.recordEvent(serverPlayer, SalaryTrigger.MINERAI_MINE, 1);
                }
            }
        }));
    }

    /**
     * Tests the block's default state from method_9564, not the state actually broken, against
     * eight class_3481 tags, then compares the block itself to four class_2246 constants; the
     * first match ends the chain.
     */
    private boolean isOre(class_2248 block) {
        return block.method_9564().method_26164(class_3481.field_29193)
            || block.method_9564().method_26164(class_3481.field_28988)
            || block.method_9564().method_26164(class_3481.field_23062)
            || block.method_9564().method_26164(class_3481.field_29195)
            || block.method_9564().method_26164(class_3481.field_28989)
            || block.method_9564().method_26164(class_3481.field_28991)
            || block.method_9564().method_26164(class_3481.field_28990)
            || block.method_9564().method_26164(class_3481.field_29194)
            || block == class_2246.field_10213
            || block == class_2246.field_23077
            || block == class_2246.field_23880
            || block == class_2246.field_22109;
    }
}
