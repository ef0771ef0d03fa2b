// Stand-in for Minecraft's FishingRodHookedCriterion (intermediary class_2058): the call the fishing mixin redirects.
package net.minecraft;

import java.util.Collection;

public class class_2058 {
    /** trigger */
    public void method_8939(class_3222 player, class_1799 rod, class_1536 bobber, Collection<class_1799> fishingLoots) {}
}
