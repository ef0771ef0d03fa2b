// Stand-in for Minecraft's DrawContext (intermediary class_332): prints each text it draws with its position.
package net.minecraft;

public class class_332 {
    /** fill: nothing to print. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    /** drawText: returns the x after the text. */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        host.Out.line("[hud] " + x + "," + y + " " + s);
        return x + renderer.method_1727(s);
    }
}
