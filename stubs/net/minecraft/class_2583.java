// Stand-in for Minecraft's Style (intermediary class_2583): colour, bold, italic, click and hover events.
package net.minecraft;

public record class_2583(class_124 color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent) {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, italic, clickEvent, e); }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, italic, e, hoverEvent); }

    /** withColor */
    public class_2583 method_10977(class_124 c) { return new class_2583(c, bold, italic, clickEvent, hoverEvent); }

    /** withBold */
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, clickEvent, hoverEvent); }

    /** withFormatting: a colour replaces the colour, BOLD and ITALIC set their flag. */
    public class_2583 method_27706(class_124 f) {
        if (f.method_543()) return method_10977(f);
        if (f == class_124.field_1067) return method_10982(true);
        if (f == class_124.field_1056) return new class_2583(color, bold, true, clickEvent, hoverEvent);
        return this;
    }
}
