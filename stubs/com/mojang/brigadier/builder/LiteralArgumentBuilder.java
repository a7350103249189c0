// Stand-in of Brigadier's LiteralArgumentBuilder (not served here): a node matched by its own name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    protected LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's LiteralArgumentBuilder has no parse; its built LiteralCommandNode matches
     * instead.
     */
    @Override
    public Object parse(Deque<String> words) throws CommandSyntaxException {
        if (!getName().equals(words.peekFirst())) throw new CommandSyntaxException("Unknown or incomplete command at '" + words.peekFirst() + "'");
        words.pollFirst();
        return null;
    }
}
