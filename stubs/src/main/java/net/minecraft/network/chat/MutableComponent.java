// Stand-in for Minecraft: chat text with a colour and appended parts. toString shows each coloured
// part behind its colour, as <#RRGGBB> or <white>.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private String colour;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component component) {
        siblings.add(component);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        colour = String.format("#%06X", rgb & 0xFFFFFF);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Any formatting, bold included, replaces the colour here; the game adds non-colour
        // formats to the style and keeps the colour.
        colour = formatting.name().toLowerCase(Locale.ROOT);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.colour = colour;
        siblings.forEach(s -> copy.siblings.add(s.copy()));
        return copy;
    }

    /** Equal where the text, colour and appended parts are, as the game's components compare. */
    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && text.equals(component.text)
                && Objects.equals(colour, component.colour) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, colour, siblings);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(colour == null ? "" : "<" + colour + ">").append(text);
        siblings.forEach(out::append);
        return out.toString();
    }
}
