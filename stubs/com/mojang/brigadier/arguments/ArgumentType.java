// Stand-in of Brigadier's ArgumentType (not served here): reads an argument from the words of a line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

@FunctionalInterface
public interface ArgumentType<T> {
    T parse(Deque<String> words) throws CommandSyntaxException;
}
