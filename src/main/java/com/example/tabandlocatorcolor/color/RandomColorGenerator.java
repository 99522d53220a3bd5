/*
 * Picks a hex color string for a player UUID by first handing out the earliest base palette entry
 * that no stored auto color already uses, and otherwise drawing HSB colors from a Random seeded by
 * the UUID. Each draw is rejected if it is near-white or grayish and, unless the config allows
 * duplicates, if it lies within a fixed RGB distance of any used color. Because the seed depends
 * only on the UUID bits, the same UUID and the same used set always give the same answer. A fixed
 * blue is returned after 200 rejected draws.
 */
package com.example.tabandlocatorcolor.color;

import com.example.tabandlocatorcolor.config.ModConfig;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class RandomColorGenerator {
    private RandomColorGenerator() {}

    private static final List<String> BASE_PALETTE = List.of(
            "#FF5555", "#55FF55", "#5555FF", "#FFFF55",
            "#FF55FF", "#55FFFF", "#FFAA00", "#AA55FF",
            "#00AAAA", "#AA0000", "#00AA00", "#0000AA",
            "#AAAAAA", "#FF8888", "#88FF88", "#8888FF"
    );

    public static String generate(UUID uuid) {
        return generate(uuid, null);
    }

    public static String generate(UUID uuid, ModConfig config) {
        // A null config counts as duplicates not allowed.
        boolean allowDuplicate = config != null && config.allowDuplicateColors;

        // Matching against this set is by exact string, so a stored "#ff5555" does not block the
        // palette's "#FF5555".
        Set<String> used = new HashSet<>(AutoColorStore.snapshot().values());

        if (!allowDuplicate) {
            // The palette is scanned in order, so with no stored colors the result is "#FF5555".
            for (String color : BASE_PALETTE) {
                if (!used.contains(color)) {
                    return color;
                }
            }
        }

        // The two halves of the UUID are XORed into one seed, so the draw sequence is fixed per
        // UUID.
        long seed = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        Random random = new Random(seed);

        for (int i = 0; i < 200; i++) {
            float hue = random.nextFloat();
            // Saturation stays in 0.65–0.95 and brightness in 0.75–0.95, which keeps draws vivid.
            float saturation = 0.65f + random.nextFloat() * 0.30f;
            float brightness = 0.75f + random.nextFloat() * 0.20f;
            // The mask drops the alpha byte that HSBtoRGB sets, leaving six hex digits.
            int rgb = Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF;
            String hex = String.format("#%06X", rgb);
            if (isBadColor(rgb)) {
                continue;
            }
            if (allowDuplicate || !isTooClose(hex, used)) {
                return hex;
            }
        }
        return "#55AAFF";
    }

    /**
     * Returns true for near-white colors (all channels above 200 with the brightest above 245) and
     * for colors whose channel spread is under 45. For example, #AAAAAA has a spread of 0 and is
     * rejected.
     */
    private static boolean isBadColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int diff = max - min;

        // avoid near-white / too-bright results
        if (max > 245 && min > 200) {
            return true;
        }

        // avoid flat gray / low-saturation colors
        return diff < 45;
    }

    /**
     * Compares squared RGB distance against 2500, so colors less than 50 apart count as too close.
     * For example, #FF5555 against #FF8888 gives 51²+51² = 5202, which is not too close. Used
     * entries that are not six-digit hex are skipped.
     */
    private static boolean isTooClose(String hex, Set<String> used) {
        int rgb1 = Integer.parseInt(hex.substring(1), 16);
        for (String u : used) {
            if (u == null || !u.matches("^#[0-9A-Fa-f]{6}$")) {
                continue;
            }
            int rgb2 = Integer.parseInt(u.substring(1), 16);
            int dr = ((rgb1 >> 16) & 0xFF) - ((rgb2 >> 16) & 0xFF);
            int dg = ((rgb1 >> 8) & 0xFF) - ((rgb2 >> 8) & 0xFF);
            int db = (rgb1 & 0xFF) - (rgb2 & 0xFF);
            int dist = dr * dr + dg * dg + db * db;
            if (dist < 2500) {
                return true;
            }
        }
        return false;
    }
}
