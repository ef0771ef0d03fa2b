// Stand-in for Minecraft's World (intermediary class_1937): its time of day and side.
package net.minecraft;

public class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2960.method_60655("minecraft", "overworld"));

    private final boolean client;
    protected long timeOfDay;

    public class_1937(boolean client) { this.client = client; }

    /** getTimeOfDay: 24000 ticks a day, tick 0 is 06:00. */
    public long method_8532() { return timeOfDay; }

    /** isClient */
    public boolean method_8608() { return client; }
}
