// Stand-in for Brigadier (com.mojang:brigadier): single-word and greedy string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String input, int start) throws CommandSyntaxException {
        int end = greedy ? input.length() : ArgumentType.wordEnd(input, start);
        String value = input.substring(start, end);
        if (value.isEmpty()) {
            throw new CommandSyntaxException("Expected string at position " + start);
        }
        // A word with any other character throws here; Brigadier's word instead stops before that
        // character.
        if (!greedy && !value.matches("[0-9A-Za-z_\\-.+]+")) {
            throw new CommandSyntaxException("Invalid characters in word: " + value);
        }
        return new Parsed<>(value, end);
    }
}
