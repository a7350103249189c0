// Stand-in of Brigadier's StringArgumentType (not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    /**
     * A single word: the next word of the line as it is.
     */
    public static ArgumentType<String> word() {
        return words -> words.pollFirst();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
