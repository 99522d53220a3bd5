/*
 * Works out the RGB color shown for a player's marker. When team mode is on, a stored per-player
 * override wins; without one, the player's base color is snapped to the nearest team color and
 * that result is stored as the override. The base color comes from, in order, the scoreboard team
 * if preferred, the manual color, the auto color, the configured fallback and white. Reading a
 * color can write state, since it may save a new auto color or team override. teamColorToRgb copes
 * with several shapes of team color value, down to a reflective name lookup.
 */
package com.example.tabandlocatorcolor.color;

import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

public final class PlayerMarkerColorManager {
    private PlayerMarkerColorManager() {
    }

    public static int getEffectiveRgb(ServerPlayer player) {
        return getEffectiveRgb(player, ModConfigManager.get());
    }

    public static int getEffectiveRgb(ServerPlayer player, ModConfig config) {
        if (TeamModeStore.isEnabled()) {
            String teamOverride = TeamModeStore.getOverride(player.getUUID());
            // The snapped hex is saved, so later calls return the same team color even if the base
            // color changes afterwards.
            if (teamOverride == null) {
                int baseRgb = getBaseRgb(player, config);
                TeamColorUtil.TeamColor color = TeamColorUtil.nearest(baseRgb);
                TeamModeStore.setOverride(player.getUUID(), color.hex());
                return color.rgb();
            }
            // An override that does not parse under the current config falls through to the base
            // color and is left stored.
            Integer parsed = ColorParser.parse(teamOverride, config);
            if (parsed != null) {
                return parsed;
            }
        }
        return getBaseRgb(player, config);
    }

    /**
     * Priority: the scoreboard team color if preferTeamColor is set, then manual color, then the
     * auto color, then config.fallbackColor, then white.
     */
    private static int getBaseRgb(ServerPlayer player, ModConfig config) {
        if (config.preferTeamColor) {
            PlayerTeam team = player.getTeam();
            if (team != null) {
                Integer teamRgb = teamColorToRgb(team.getColor());
                if (teamRgb != null) {
                    return teamRgb;
                }
            }
        }

        String custom = PlayerColorStore.get(player.getUUID());
        if (custom != null) {
            Integer parsed = ColorParser.parse(custom, config);
            if (parsed != null) {
                return parsed;
            }
        }

        String auto = AutoColorStore.get(player.getUUID());
        if (auto == null) {
            // A player with no auto color gets one generated and saved on first lookup, so it
            // stays the same across calls.
            auto = RandomColorGenerator.generate(player.getUUID(), config);
            AutoColorStore.set(player.getUUID(), auto);
        }
        // Stored strings go through the same config gates, so with allowHexColor off a hex auto
        // color parses to null and the fallback is used.
        Integer autoParsed = ColorParser.parse(auto, config);
        if (autoParsed != null) {
            return autoParsed;
        }

        Integer fallback = ColorParser.parse(config.fallbackColor, config);
        return fallback != null ? fallback : 0xFFFFFF;
    }

    public static Integer formattingToRgb(ChatFormatting formatting) {
        if (formatting == null) return null;
        return switch (formatting) {
            case BLACK -> 0x000000;
            case DARK_BLUE -> 0x0000AA;
            case DARK_GREEN -> 0x00AA00;
            case DARK_AQUA -> 0x00AAAA;
            case DARK_RED -> 0xAA0000;
            case DARK_PURPLE -> 0xAA00AA;
            case GOLD -> 0xFFAA00;
            case GRAY -> 0xAAAAAA;
            case DARK_GRAY -> 0x555555;
            case BLUE -> 0x5555FF;
            case GREEN -> 0x55FF55;
            case AQUA -> 0x55FFFF;
            case RED -> 0xFF5555;
            case LIGHT_PURPLE -> 0xFF55FF;
            case YELLOW -> 0xFFFF55;
            case WHITE -> 0xFFFFFF;
            // Non-color codes such as BOLD or RESET map to null.
            default -> null;
        };
    }

    /**
     * Takes Object so it handles a ChatFormatting, an Optional wrapping one (empty gives null), or
     * another type read by name.
     */
    private static Integer teamColorToRgb(Object colorValue) {
        if (colorValue == null) return null;

        Object actual = colorValue;

        if (colorValue instanceof Optional<?> optional) {
            if (optional.isEmpty()) {
                return null;
            }
            actual = optional.get();
        }

        if (actual instanceof ChatFormatting formatting) {
            return formattingToRgb(formatting);
        }

        String id = extractTeamColorId(actual);
        if (id == null || id.isBlank()) {
            return null;
        }

        // Names match case-insensitively, so a color whose name is "DARK_RED" gives 0xAA0000.
        return switch (id.toLowerCase(Locale.ROOT)) {
            case "black" -> 0x000000;
            case "dark_blue" -> 0x0000AA;
            case "dark_green" -> 0x00AA00;
            case "dark_aqua" -> 0x00AAAA;
            case "dark_red" -> 0xAA0000;
            case "dark_purple" -> 0xAA00AA;
            case "gold" -> 0xFFAA00;
            case "gray" -> 0xAAAAAA;
            case "dark_gray" -> 0x555555;
            case "blue" -> 0x5555FF;
            case "green" -> 0x55FF55;
            case "aqua" -> 0x55FFFF;
            case "red" -> 0xFF5555;
            case "light_purple" -> 0xFF55FF;
            case "yellow" -> 0xFFFF55;
            case "white" -> 0xFFFFFF;
            default -> null;
        };
    }

    // Tries common accessor names reflectively, then falls back to the last segment of toString()
    private static String extractTeamColorId(Object color) {
        try {
            for (String methodName : new String[]{"getName", "getSerializedName", "getId", "name"}) {
                try {
                    // getMethod finds only public methods; a missing one throws
                    // NoSuchMethodException, which is caught so the next name is tried.
                    Method method = color.getClass().getMethod(methodName);
                    Object value = method.invoke(color);
                    if (value != null) {
                        String s = value.toString();
                        if (!s.isBlank()) {
                            return s;
                        }
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        // Last resort: the part after the final dot, so "a.b.RED" gives "RED"; without a dot, or
        // with a trailing dot, the whole string is returned.
        String s = color.toString();
        int dot = s.lastIndexOf('.');
        if (dot >= 0 && dot + 1 < s.length()) {
            return s.substring(dot + 1);
        }
        return s;
    }
}
