// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots and the off hand.
package net.minecraft;

/**
 * No armor slots, so size is 37 here against 41 in the game.
 */
public class class_1661 {
    /** main */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    /** offHand */
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    /** selectedSlot */
    public int field_7545 = 0;
    private final class_1657 player;

    public class_1661(class_1657 player) { this.player = player; }

    /** size */
    public int method_5439() { return field_7547.size() + field_7544.size(); }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return slot < field_7547.size() ? field_7547.get(slot) : field_7544.get(slot - field_7547.size());
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        if (slot < field_7547.size()) field_7547.set(slot, stack);
        else field_7544.set(slot - field_7547.size(), stack);
    }

    /** getMainHandStack */
    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** markDirty: drops the emptied stacks. */
    public void method_5431() {
        // The game's markDirty only bumps a change counter and leaves the stacks in place.
        for (int i = 0; i < method_5439(); i++) if (method_5438(i).method_7960()) method_5447(i, class_1799.field_8037);
    }

    /** offerOrDrop: merges into stacks of the same item up to its max count, then empty slots; the rest drops. */
    public void method_7398(class_1799 stack) {
        int left = stack.method_7947();
        class_1792 item = stack.method_7909();
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            class_1799 s = field_7547.get(i);
            if (s.method_31574(item) && s.method_7947() < item.method_7882()) {
                int n = Math.min(left, item.method_7882() - s.method_7947());
                s.method_7933(n);
                left -= n;
            }
        }
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            if (field_7547.get(i).method_7960()) {
                int n = Math.min(left, item.method_7882());
                field_7547.set(i, new class_1799(item, n));
                left -= n;
            }
        }
        // Prints the leftover instead of spawning dropped item entities as the game does.
        if (left > 0) host.Out.line("[" + player.method_5477().getString() + "] (lâché au sol : " + left + " " + item + ")");
        stack.method_7939(0);
    }
}
