// Stand-in of Brigadier's RequiredArgumentBuilder (not served here): a node whose words its
// argument type parses into a named value.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    /**
     * Brigadier's RequiredArgumentBuilder has no parse; its built ArgumentCommandNode parses
     * through a StringReader instead.
     */
    @Override
    public Object parse(Deque<String> words) throws CommandSyntaxException {
        if (words.isEmpty()) throw new CommandSyntaxException("Expected " + getName());
        return type.parse(words);
    }
}
