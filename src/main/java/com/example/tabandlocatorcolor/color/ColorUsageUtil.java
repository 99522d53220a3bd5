/*
 * Reports whether a color is already held by any player other than the given one, in either the
 * manual or the auto color store, by comparing normalized strings.
 */
package com.example.tabandlocatorcolor.color;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ColorUsageUtil {
    private ColorUsageUtil() {
    }

    public static boolean isColorUsedByOther(UUID self, String hex) {
        if (hex == null) return false;
        String normalized = normalize(hex);
        for (Map.Entry<UUID, String> entry : PlayerColorStore.snapshot().entrySet()) {
            if (entry.getKey().equals(self)) continue;
            if (normalized.equals(normalize(entry.getValue()))) return true;
        }
        for (Map.Entry<UUID, String> entry : AutoColorStore.snapshot().entrySet()) {
            if (entry.getKey().equals(self)) continue;
            if (normalized.equals(normalize(entry.getValue()))) return true;
        }
        return false;
    }

    private static String normalize(String hex) {
        // Uppercases and adds a missing '#' to bare six-digit hex, so "ff8800" matches "#FF8800";
        // names are not converted, so "gold" never matches "#FFAA00".
        String value = hex == null ? "" : hex.trim().toUpperCase(Locale.ROOT);
        if (!value.startsWith("#") && value.matches("[0-9A-F]{6}")) {
            value = "#" + value;
        }
        return value;
    }
}
