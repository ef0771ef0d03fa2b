// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the command under the root, merged into one already registered under the same name; returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /**
     * Words are separated by single spaces. At each node its usable literal children are tried first
     * (exact word), then its usable argument children in order; a child whose requirement fails for the
     * source is not seen. The node reached at the end of the input must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw error("Expected whitespace to end one argument, but found trailing data", reader);
                reader.skip();
            }
            node = next(node, reader, source, arguments);
        }
        if (node.getCommand() == null) throw error("Unknown or incomplete command", reader);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", 2)[0];
        if (word.isEmpty()) throw error("Unknown or incomplete command", reader);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                arguments.put(argument.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : error("Unknown or incomplete command", reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new CommandSyntaxException(() -> message, reader.getString(), reader.getCursor());
    }
}
