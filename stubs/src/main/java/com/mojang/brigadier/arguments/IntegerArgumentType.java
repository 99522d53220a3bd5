// Stand-in for Brigadier (com.mojang:brigadier): a bounded integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Parsed<Integer> parse(String input, int start) throws CommandSyntaxException {
        // Reads up to the next space, unlike Brigadier, whose reader stops at the first character
        // that cannot be part of a number.
        int end = ArgumentType.wordEnd(input, start);
        String text = input.substring(start, end);
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "'");
        }
        if (value < min) {
            throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        }
        return new Parsed<>(value, end);
    }
}
