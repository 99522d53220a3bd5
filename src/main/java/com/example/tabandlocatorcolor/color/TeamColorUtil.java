/*
 * Defines a fixed table of sixteen team colors, each pairing an id, a Minecraft ChatFormatting
 * constant and an RGB value. Callers resolve a color into this table by nearest RGB, by id, or by
 * a base color name that is first mapped onto a table id. The table's order is significant: the
 * entry at index 0 (red) is the fallback for a null or unknown id, and firstColors hands out a
 * prefix of the table.
 */
package com.example.tabandlocatorcolor.color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TeamColorUtil {
    private TeamColorUtil() {}

    /**
     * hex() zero-pads to six uppercase digits, so 0x0000AA becomes "#0000AA".
     */
    public record TeamColor(String id, ChatFormatting formatting, int rgb) {
        public String hex() {
            return String.format("#%06X", rgb);
        }
    }

    public static final List<TeamColor> TEAM_COLORS = List.of(
            new TeamColor("red", ChatFormatting.RED, 0xFF5555),
            new TeamColor("blue", ChatFormatting.BLUE, 0x5555FF),
            new TeamColor("yellow", ChatFormatting.YELLOW, 0xFFFF55),
            new TeamColor("green", ChatFormatting.GREEN, 0x55FF55),
            new TeamColor("aqua", ChatFormatting.AQUA, 0x55FFFF),
            new TeamColor("gold", ChatFormatting.GOLD, 0xFFAA00),
            new TeamColor("light_purple", ChatFormatting.LIGHT_PURPLE, 0xFF55FF),
            new TeamColor("dark_red", ChatFormatting.DARK_RED, 0xAA0000),
            new TeamColor("dark_blue", ChatFormatting.DARK_BLUE, 0x0000AA),
            new TeamColor("dark_green", ChatFormatting.DARK_GREEN, 0x00AA00),
            new TeamColor("dark_aqua", ChatFormatting.DARK_AQUA, 0x00AAAA),
            new TeamColor("dark_purple", ChatFormatting.DARK_PURPLE, 0xAA00AA),
            new TeamColor("gray", ChatFormatting.GRAY, 0xAAAAAA),
            new TeamColor("dark_gray", ChatFormatting.DARK_GRAY, 0x555555),
            new TeamColor("white", ChatFormatting.WHITE, 0xFFFFFF),
            new TeamColor("black", ChatFormatting.BLACK, 0x000000)
    );

    /**
     * Does a linear scan by squared RGB distance. The strict comparison means a tie keeps the
     * earlier table entry. For example, 0xFF6060 is 11²+11² = 242 from red and resolves to red.
     */
    public static TeamColor nearest(int rgb) {
        TeamColor best = TEAM_COLORS.get(0);
        int bestDistance = Integer.MAX_VALUE;
        for (TeamColor color : TEAM_COLORS) {
            int distance = distanceSquared(rgb, color.rgb());
            if (distance < bestDistance) {
                best = color;
                bestDistance = distance;
            }
        }
        return best;
    }

    public static TeamColor byId(String id) {
        if (id == null) {
            return TEAM_COLORS.get(0);
        }
        // Trimming and lowercasing let " Dark_Red " match "dark_red".
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (TeamColor color : TEAM_COLORS) {
            if (color.id().equals(normalized)) {
                return color;
            }
        }
        return TEAM_COLORS.get(0);
    }

    /**
     * Maps sixteen-color style names onto the table. "lime" maps to green while "green" maps to
     * dark_green, and both orange and brown become gold. An unknown name yields white, but a null
     * name yields the index-0 fallback (red).
     */
    public static TeamColor fromBaseColorName(String baseName) {
        if (baseName == null) {
            return TEAM_COLORS.get(0);
        }
        return switch (baseName.trim().toLowerCase(Locale.ROOT)) {
            case "white" -> byId("white");
            case "orange", "brown" -> byId("gold");
            case "magenta", "pink" -> byId("light_purple");
            case "light_blue" -> byId("aqua");
            case "yellow" -> byId("yellow");
            case "lime" -> byId("green");
            case "gray", "light_gray" -> byId("gray");
            case "cyan" -> byId("dark_aqua");
            case "purple" -> byId("dark_purple");
            case "blue" -> byId("blue");
            case "green" -> byId("dark_green");
            case "red" -> byId("red");
            case "black" -> byId("black");
            default -> byId("white");
        };
    }

    public static List<TeamColor> firstColors(int count) {
        // The count is clamped to 1–16, so 0 or a negative count still returns one color and 40
        // returns all sixteen.
        int safeCount = Math.max(1, Math.min(count, TEAM_COLORS.size()));
        // The sublist is copied into a new ArrayList, so the caller gets a mutable list.
        return new ArrayList<>(TEAM_COLORS.subList(0, safeCount));
    }

    /**
     * Only the low 24 bits of each value are compared. Each channel difference is at most 255, so
     * the sum peaks at 195075 and cannot overflow.
     */
    private static int distanceSquared(int a, int b) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int dr = ar - br;
        int dg = ag - bg;
        int db = ab - bb;
        return dr * dr + dg * dg + db * db;
    }
}
