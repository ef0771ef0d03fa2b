// Stand-in for Minecraft's BlockState (intermediary class_2680): a block's state and its tags.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    /** isIn */
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(block); }

    /** getBlock */
    public class_2248 method_26204() { return block; }
}
