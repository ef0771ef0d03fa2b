// Stand-in for Minecraft's FishingBobberEntity (intermediary class_1536): only the reel-in that the fishing mixin targets.
package net.minecraft;

public class class_1536 {
    /** use(ItemStack): reels in; the real game hands the catch to class_2058 here. */
    public int method_6957(class_1799 usedItem) { return 0; }
}
