// Stand-in for Minecraft's Registries (intermediary class_7923): the block and item registries.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_7922<>((id, b) -> b.id = id);
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>((id, i) -> i.id = id);

    static {
        // Vanilla entries: blocks (with their block items), then the other items.
        class_2246.bootstrap();
        class_1802.bootstrap();
    }
}
