// Stand-in for Minecraft's TypedActionResult (intermediary class_1271): a result and the stack it returns.
package net.minecraft;

public record class_1271<T>(String result, T value) {
    /** pass */
    public static <T> class_1271<T> method_22430(T value) { return new class_1271<>("PASS", value); }

    /** success (swingHand: the client swings the arm) */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? "SUCCESS" : "CONSUME", value);
    }
}
