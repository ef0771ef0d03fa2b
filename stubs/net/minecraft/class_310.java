// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the local player, the font, the open screen.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** player: null until the local player joins. */
    public class_746 field_1724;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** currentScreen */
    public class_437 field_1755;

    /** getInstance */
    public static class_310 method_1551() { return INSTANCE; }

    /** execute: the host has one thread, the task runs now. */
    public void execute(Runnable task) { task.run(); }

    /** setScreen: the screen is initialised at the window's scaled size (480 × 270). */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 480, 270);
    }
}
