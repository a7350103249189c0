// Stand-in of Brigadier's BoolArgumentType (not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType {
    public static ArgumentType<Boolean> bool() {
        return words -> {
            // Brigadier's bool() also accepts a quoted true or false; this stub takes bare words
            // only.
            String word = words.pollFirst();
            if (!"true".equals(word) && !"false".equals(word)) {
                throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + word + "'");
            }
            return Boolean.parseBoolean(word);
        };
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }
}
