// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): one online player, by name.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class class_2186 implements ArgumentType<String> {
    private class_2186() {}

    /** player */
    public static class_2186 method_9305() { return new class_2186(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads only a bare name here, unlike Minecraft, which also accepts selectors such as @p
        // and UUIDs.
        return reader.readUnquotedString();
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String playerName = ctx.getArgument(name, String.class);
        class_3222 p = ctx.getSource().method_9211().method_3760().method_14566(playerName);
        if (p == null) throw new SimpleCommandExceptionType(class_2561.method_43470("Aucun joueur trouvé")).create();
        return p;
    }
}
