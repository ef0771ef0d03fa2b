// Stand-in for Brigadier's CommandSyntaxException: a command error whose message is shown to the user.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /** The input and the position where it went wrong are shown after the message. */
    public CommandSyntaxException(Message message, String input, int cursor) {
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        return input == null ? text : text + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]";
    }

    public Message getRawMessage() { return message; }
}
