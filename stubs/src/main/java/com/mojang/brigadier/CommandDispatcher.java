// Stand-in for Brigadier (com.mojang:brigadier): holds the command tree, parses typed lines against
// it, runs the matched command and collects completions.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        roots.add(node);
        return node;
    }

    /**
     * Unlike Brigadier, which throws its built-in exceptions with other messages, this stub throws
     * one exception with the text Unknown or incomplete command plus the input. It also takes the
     * first path that parses to the end instead of comparing all of them.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(roots, input, 0, source, arguments);
        if (node == null || node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }

    /**
     * Returns the node that takes the input to its end, or null. A literal that matches the word at
     * pos is the only candidate there; otherwise each argument is tried in order.
     */
    private CommandNode<S> parse(List<CommandNode<S>> children, String input, int pos, S source,
                                 Map<String, Object> arguments) throws CommandSyntaxException {
        String word = input.substring(pos, ArgumentType.wordEnd(input, pos));
        List<CommandNode<S>> candidates = children.stream().filter(c -> c.type() == null && c.name().equals(word)).toList();
        if (candidates.isEmpty()) {
            candidates = children.stream().filter(c -> c.type() != null).toList();
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                int end = pos + word.length();
                if (child.type() != null) {
                    ArgumentType.Parsed<?> parsed = child.type().parse(input, pos);
                    arguments.put(child.name(), parsed.value());
                    end = parsed.end();
                }
                if (end == input.length()) {
                    return child;
                }
                CommandNode<S> found = parse(child.children(), input, end + 1, source, arguments);
                if (found != null) {
                    return found;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }

    /** Completions for the word being typed at the end of the input. */
    public List<Suggestions.Suggestion> getCompletionSuggestions(String input, S source) {
        List<Suggestions.Suggestion> out = new ArrayList<>();
        suggest(roots, input, 0, source, new HashMap<>(), out);
        return out;
    }

    private void suggest(List<CommandNode<S>> children, String input, int pos, S source,
                         Map<String, Object> arguments, List<Suggestions.Suggestion> out) {
        int wordEnd = ArgumentType.wordEnd(input, pos);
        boolean last = wordEnd == input.length();
        String word = input.substring(pos, wordEnd);
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.type() == null) {
                if (last && child.name().startsWith(word.toLowerCase(Locale.ROOT))) {
                    out.add(new Suggestions.Suggestion(pos, child.name()));
                } else if (!last && child.name().equals(word)) {
                    suggest(child.children(), input, wordEnd + 1, source, arguments, out);
                }
                continue;
            }
            ArgumentType.Parsed<?> parsed;
            try {
                parsed = child.type().parse(input, pos);
            } catch (CommandSyntaxException e) {
                parsed = null;
            }
            if (parsed != null && parsed.end() < input.length()) {
                arguments.put(child.name(), parsed.value());
                suggest(child.children(), input, parsed.end() + 1, source, arguments, out);
            } else if ((parsed != null || last) && child.suggestions() != null) {
                try {
                    out.addAll(child.suggestions().getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(input, pos)).join().list());
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
    }
}
