// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the overworld of the stand-in server.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218() { super(false); }

    /** setTimeOfDay */
    public void method_29959(long time) { timeOfDay = time; }
}
