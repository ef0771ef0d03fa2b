// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item and a count.
package net.minecraft;

/**
 * Holds only an item and a count; the game's stacks also carry data components.
 */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() { return item; }

    /** isEmpty */
    public boolean method_7960() { return this == field_8037 || item == null || count <= 0; }

    /** isOf */
    public boolean method_31574(class_1792 other) { return !method_7960() && item == other; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    /** decrement */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** increment */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** getMaxCount */
    public int method_7914() { return method_7960() ? 64 : item.method_7882(); }

    /** getName */
    public class_2561 method_7964() { return method_7960() ? class_2561.method_43470("Air") : item.name(); }

    @Override public String toString() { return method_7947() + " " + (method_7960() ? "air" : item); }
}
