// Stand-in for Minecraft's HoverEvent (intermediary class_2568): an action and its contents.
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    public class_5247<?> action() { return action; }
    public Object contents() { return contents; }

    /** HoverEvent.Action */
    public static final class class_5247<T> {
        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
        private class_5247() {}
    }
}
