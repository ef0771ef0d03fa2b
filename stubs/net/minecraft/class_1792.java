// Stand-in for Minecraft's Item (intermediary class_1792): max count, use, tooltip.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;
    /** Set by the item registry. */
    class_2960 id;

    public class_1792(class_1793 settings) { this.maxCount = settings.maxCount; }

    @Override public class_1792 method_8389() { return this; }

    /** getMaxCount */
    public int method_7882() { return maxCount; }

    /** use: passes by default. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** appendTooltip: nothing by default. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {}

    /** The display name: the language file's entry for the item, else its path. */
    public class_2561 name() {
        if (id == null) return class_2561.method_43470("?");
        return class_2561.method_43470(Lang.get("item." + id.namespace() + "." + id.path(), id.path()));
    }

    @Override public String toString() { return String.valueOf(id); }

    /** Item.Settings */
    public static class class_1793 {
        int maxCount = 64;

        /** maxCount */
        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
    }

    /** Item.TooltipContext */
    public interface class_9635 {}
}
