/*
 * Builds the tab-list name shown for a target player. The result can contain an optional coloured
 * symbol, a name part, and an optional bracketed status. The colour comes from
 * PlayerMarkerColorManager. The mode decides whether the symbol, the name, or both are coloured.
 * The status text is looked up per viewer through Lang. The shorter overloads call the
 * four-argument build with the target also acting as the viewer.
 */
package com.example.tabandlocatorcolor.tab;

import com.example.tabandlocatorcolor.color.PlayerMarkerColorManager;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.PlayerSymbolVisibilityStore;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.lang.Lang;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class TabDisplayNameBuilder {

    private TabDisplayNameBuilder() {
    }

    /**
     * Takes its settings from ModConfigManager.get() and builds as if the target were viewing
     * itself.
     */
    public static Component build(
            ServerPlayer target,
            @Nullable Component original,
            boolean preferTeamColor,
            String symbol,
            boolean fallbackToProfileName
    ) {
        return build(target, target, original, ModConfigManager.get());
    }

    public static Component build(ServerPlayer target, @Nullable Component original, ModConfig config) {
        return build(target, target, original, config);
    }

    /**
     * For example, with symbol "*", rgb 0xFF0000 and fallbackToProfileName on: mode BOTH gives a
     * red "* " followed by a red name, while mode SYMBOL gives a red "* " followed by a white
     * name.
     */
    public static Component build(ServerPlayer viewer, ServerPlayer target, @Nullable Component original, ModConfig config) {
        int rgb = PlayerMarkerColorManager.getEffectiveRgb(target, config);
        String mode = normalizeMode(config.tabColorMode);

        MutableComponent main = Component.empty();

        // The symbol is skipped for targets whose UUID is marked hidden, whatever the mode.
        if ((mode.equals("SYMBOL") || mode.equals("BOTH")) && !PlayerSymbolVisibilityStore.isHidden(target.getUUID())) {
            main.append(Component.literal(config.symbol + " ").withColor(rgb));
        }

        // When the profile-name fallback is off, the original display name is used instead; if
        // that is also null, only the symbol, if any, remains.
        if (config.fallbackToProfileName &&
                (mode.equals("SYMBOL") || mode.equals("NAME") || mode.equals("BOTH"))) {
            // The plain profile name is used, so any formatting in the original display name is
            // dropped.
            MutableComponent name = Component.literal(target.getName().getString());

            if (mode.equals("NAME") || mode.equals("BOTH")) {
                name = name.withColor(rgb);
            } else {
                name = name.withStyle(ChatFormatting.WHITE);
            }

            main.append(name);
        } else if (original != null) {
            // A copy is appended, so the result shares no mutable component with the caller's
            // original.
            main.append(original.copy());
        }

        return applyStatus(viewer, target, main, config);
    }

    /**
     * A null display mode means SUFFIX, and any value other than OFF or PREFIX also ends up as a
     * suffix. A missing status, an unknown id, or blank text leaves the name unchanged. Otherwise,
     * for example, status text X with colour "#FFAA00" appends " [X]" in 0xFFAA00.
     */
    private static MutableComponent applyStatus(ServerPlayer viewer, ServerPlayer target, MutableComponent main, ModConfig config) {
        if (config.status == null || !config.status.enabled) {
            return main;
        }

        String displayMode = config.status.displayMode == null
                ? "SUFFIX"
                : config.status.displayMode.trim().toUpperCase();

        if (displayMode.equals("OFF")) {
            return main;
        }

        String statusId = PlayerStatusStore.get(target.getUUID());
        if (statusId == null || statusId.isBlank() || config.status.statuses == null) {
            return main;
        }

        ModConfig.StatusEntry entry = config.status.statuses.get(statusId);
        if (entry == null) {
            return main;
        }

        String statusText = Lang.statusText(viewer, statusId, entry);
        if (statusText == null || statusText.isBlank()) {
            return main;
        }

        // A missing or malformed colour falls back to white.
        int color = parseHex(entry.color, 0xFFFFFF);
        MutableComponent status = Component.literal("[" + statusText + "]").withColor(color);

        // PREFIX needs a new parent component so that the status comes before the name.
        if (displayMode.equals("PREFIX")) {
            return Component.empty()
                    .append(status)
                    .append(Component.literal(" "))
                    .append(main);
        }

        return main.append(Component.literal(" ")).append(status);
    }

    /**
     * Case and surrounding spaces are ignored, so " both " becomes BOTH. A null or unrecognised
     * mode becomes SYMBOL.
     */
    private static String normalizeMode(String mode) {
        if (mode == null) {
            return "SYMBOL";
        }

        return switch (mode.trim().toUpperCase()) {
            case "NAME", "BOTH" -> mode.trim().toUpperCase();
            default -> "SYMBOL";
        };
    }

    /**
     * Accepts exactly six hex digits with an optional leading '#'. For example, "#12ab34" gives
     * 0x12AB34, while "fff" gives the fallback.
     */
    private static int parseHex(String hex, int fallback) {
        if (hex == null) {
            return fallback;
        }

        String value = hex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }

        if (!value.matches("[0-9A-Fa-f]{6}")) {
            return fallback;
        }

        try {
            return Integer.parseInt(value, 16);
        } catch (Exception e) {
            return fallback;
        }
    }
}
