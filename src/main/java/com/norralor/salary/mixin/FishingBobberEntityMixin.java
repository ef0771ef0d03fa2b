/*
 * Redirects the call in method_6957 that hands the catch to the criterion. The original criterion
 * call still runs, and each caught stack is then reported to NorraLorSalaryMod.FISHING, so the
 * fishing salary hook rides on that single catch event.
 */
package com.norralor.salary.mixin;

import com.norralor.salary.NorraLorSalaryMod;

import java.util.Collection;

import net.minecraft.class_1536;
import net.minecraft.class_1799;
import net.minecraft.class_2058;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Pêche : au moment où la prise est remise au critère « canne ferrée », chaque
 * pile pêchée est signalée à {@link com.norralor.salary.event.FishingEventHandler}.
 */
@Mixin(class_1536.class)
public abstract class FishingBobberEntityMixin {

    @Redirect(method = "method_6957", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_2058;method_8939(Lnet/minecraft/class_3222;Lnet/minecraft/class_1799;Lnet/minecraft/class_1536;Ljava/util/Collection;)V"))
    private void norralor_salary$prise(class_2058 critere, class_3222 joueur, class_1799 canne,
                                       class_1536 bouchon, Collection<class_1799> prise) {
        // The criterion is called first so its normal behaviour is kept. Dropping this line would
        // stop that trigger from firing.
        critere.method_8939(joueur, canne, bouchon, prise);
        // There is one callback per stack, so a catch of several stacks is reported several times.
        for (class_1799 pile : prise) NorraLorSalaryMod.FISHING.onFishCaught(joueur, pile);
    }
}
