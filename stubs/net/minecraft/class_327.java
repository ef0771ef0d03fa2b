// Stand-in for Minecraft's TextRenderer (intermediary class_327): 6 px a character, 9 px high.
package net.minecraft;

public class class_327 {
    private static final int CHAR_W = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth */
    public int method_1727(String s) { return s.codePointCount(0, s.length()) * CHAR_W; }

    /** trimToWidth: the longest start of the text that fits. */
    public String method_27523(String s, int width) {
        int n = Math.max(0, Math.min(s.codePointCount(0, s.length()), width / CHAR_W));
        return s.substring(0, s.offsetByCodePoints(0, n));
    }
}
