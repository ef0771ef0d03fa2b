// Stand-in for Minecraft's Block (intermediary class_2248): a block with its default state.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final class_2680 defaultState = new class_2680(this);
    /** Set by the block registry. */
    class_2960 id;
    class_1792 item;

    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }

    @Override public class_1792 method_8389() { return item; }

    @Override public String toString() { return String.valueOf(id); }
}
