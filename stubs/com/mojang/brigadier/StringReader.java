// Stand-in for Brigadier's StringReader: a cursor over the command input that reads words and numbers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only unquoted strings, ints and longs can be read here, whereas Brigadier's StringReader also
 * reads quoted strings, booleans, floats and doubles, and offers expect and a copy constructor.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    /** Reads ASCII letters, digits and _ - . + (possibly none). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (isDigit(peek()) || peek() >= 'a' && peek() <= 'z' || peek() >= 'A' && peek() <= 'Z'
                || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String number = readNumber("integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw invalid("integer", number);
        }
    }

    public long readLong() throws CommandSyntaxException {
        String number = readNumber("long");
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            throw invalid("long", number);
        }
    }

    private static boolean isDigit(char c) { return c >= '0' && c <= '9'; }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        if (start == cursor) throw new CommandSyntaxException(() -> "Expected " + kind, string, cursor);
        return string.substring(start, cursor);
    }

    private CommandSyntaxException invalid(String kind, String number) {
        cursor -= number.length();
        return new CommandSyntaxException(() -> "Invalid " + kind + " '" + number + "'", string, cursor);
    }
}
