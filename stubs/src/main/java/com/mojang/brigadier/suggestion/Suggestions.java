// Stand-in for Brigadier (com.mojang:brigadier): completions, each replacing the input from its start.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
    public record Suggestion(int start, String text) {}
}
