// Stand-in for Minecraft's MutableText (intermediary class_5250): a literal with siblings and a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) { this.content = content == null ? "" : content; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public List<class_2561> getSiblings() { return siblings; }
    @Override public class_2583 method_10866() { return style; }

    @Override
    public class_5250 method_27661() {
        class_5250 c = new class_5250(content);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) { style = style.method_27706(formatting); return this; }

    /** formatted (several) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }

    /**
     * Gives the plain text here, unlike Minecraft, whose toString shows the content as
     * literal{...} with any style and siblings.
     */
    @Override public String toString() { return getString(); }
}
