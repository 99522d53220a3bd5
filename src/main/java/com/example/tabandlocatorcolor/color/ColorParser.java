/*
 * Turns user color input into a 24-bit RGB integer, accepting a fixed set of color names and
 * six-digit hex, each gated by a config flag.
 */
package com.example.tabandlocatorcolor.color;

import com.example.tabandlocatorcolor.config.ModConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ColorParser {
    /**
     * Insertion order is kept for listing; pink and purple are extra names sharing the values of
     * light_purple and dark_purple.
     */
    private static final Map<String, Integer> NAMED_COLORS = new LinkedHashMap<>();

    static {
        NAMED_COLORS.put("black", 0x000000);
        NAMED_COLORS.put("dark_blue", 0x0000AA);
        NAMED_COLORS.put("dark_green", 0x00AA00);
        NAMED_COLORS.put("dark_aqua", 0x00AAAA);
        NAMED_COLORS.put("dark_red", 0xAA0000);
        NAMED_COLORS.put("dark_purple", 0xAA00AA);
        NAMED_COLORS.put("gold", 0xFFAA00);
        NAMED_COLORS.put("gray", 0xAAAAAA);
        NAMED_COLORS.put("dark_gray", 0x555555);
        NAMED_COLORS.put("blue", 0x5555FF);
        NAMED_COLORS.put("green", 0x55FF55);
        NAMED_COLORS.put("aqua", 0x55FFFF);
        NAMED_COLORS.put("red", 0xFF5555);
        NAMED_COLORS.put("light_purple", 0xFF55FF);
        NAMED_COLORS.put("yellow", 0xFFFF55);
        NAMED_COLORS.put("white", 0xFFFFFF);
        NAMED_COLORS.put("pink", 0xFF55FF);
        NAMED_COLORS.put("purple", 0xAA00AA);
    }

    private ColorParser() {
    }

    /**
     * Input is trimmed and lowercased, and names are tried before hex. Null means null input, an
     * unknown form or a disabled one. For example " #FF8800 " becomes "#ff8800" and parses to
     * 0xFF8800, while "abc" returns null.
     */
    public static Integer parse(String input, ModConfig config) {
        if (input == null) {
            return null;
        }
        String value = input.trim().toLowerCase(Locale.ROOT);

        if (config.allowNamedColor && NAMED_COLORS.containsKey(value)) {
            return NAMED_COLORS.get(value);
        }

        if (config.allowHexColor && value.matches("^#?[0-9a-f]{6}$")) {
            if (!value.startsWith("#")) {
                value = "#" + value;
            }
            return Integer.parseInt(value.substring(1), 16);
        }

        return null;
    }

    public static String normalizeToHex(String input, ModConfig config) {
        Integer rgb = parse(input, config);
        if (rgb == null) {
            return null;
        }
        // Always six uppercase digits after '#', so "gold" gives "#FFAA00" and "ff8800" gives
        // "#FF8800".
        return String.format("#%06X", rgb);
    }

    public static Set<String> getNamedColors() {
        return NAMED_COLORS.keySet();
    }
}
