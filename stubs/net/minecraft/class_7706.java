// Stand-in for Minecraft's ItemGroups (intermediary class_7706): the creative tab keys.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    /** INGREDIENTS */
    public static final class_5321<class_1761> field_41062 = class_5321.method_29179(class_2960.method_60655("minecraft", "ingredients"));
}
