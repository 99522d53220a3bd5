// Stand-in for Brigadier (com.mojang:brigadier): parses one argument from the typed text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses the argument that starts at {@code start}; returns the value and where it ends. */
    Parsed<T> parse(String input, int start) throws CommandSyntaxException;

    record Parsed<T>(T value, int end) {}

    /** The end of the word that starts at {@code start}: the next space or the end of the input. */
    static int wordEnd(String input, int start) {
        int end = input.indexOf(' ', start);
        return end < 0 ? input.length() : end;
    }
}
