/*
 * Records which players have their symbol hidden, as a map from UUID to true that is saved as a
 * JSON object. Only true is ever kept, in memory and on disk, so a player is visible exactly when
 * absent. load rebuilds the map from the file, creating it empty if missing, and setHidden saves
 * after every change.
 */
package com.example.tabandlocatorcolor.color;

import com.example.tabandlocatorcolor.TabAndLocatorColorMod;
import com.example.tabandlocatorcolor.config.ConfigPaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerSymbolVisibilityStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Boolean>>() {}.getType();

    private static final Map<UUID, Boolean> HIDDEN = new HashMap<>();

    private PlayerSymbolVisibilityStore() {
    }

    public static void load() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            HIDDEN.clear();
            // On first run, save writes an empty object so the file exists.
            if (Files.notExists(ConfigPaths.SYMBOL_VISIBILITY)) {
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(ConfigPaths.SYMBOL_VISIBILITY)) {
                Map<String, Boolean> raw = GSON.fromJson(reader, MAP_TYPE);
                if (raw == null) {
                    return;
                }
                for (Map.Entry<String, Boolean> entry : raw.entrySet()) {
                    try {
                        // A false or null value is dropped on load, so an entry written as false
                        // behaves like no entry at all.
                        if (Boolean.TRUE.equals(entry.getValue())) {
                            HIDDEN.put(UUID.fromString(entry.getKey()), Boolean.TRUE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // Any read error leaves everything visible by emptying the map.
            TabAndLocatorColorMod.LOGGER.error("Failed to load symbol visibility", e);
            HIDDEN.clear();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            Map<String, Boolean> raw = new HashMap<>();
            for (Map.Entry<UUID, Boolean> entry : HIDDEN.entrySet()) {
                // Entries are filtered to true again, so the file holds only hidden players.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    raw.put(entry.getKey().toString(), Boolean.TRUE);
                }
            }
            try (Writer writer = Files.newBufferedWriter(ConfigPaths.SYMBOL_VISIBILITY)) {
                GSON.toJson(raw, writer);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.LOGGER.error("Failed to save symbol visibility", e);
        }
    }

    public static boolean isHidden(UUID uuid) {
        // An unknown UUID returns false, meaning visible by default.
        return Boolean.TRUE.equals(HIDDEN.get(uuid));
    }

    public static void setHidden(UUID uuid, boolean hidden) {
        if (hidden) {
            HIDDEN.put(uuid, Boolean.TRUE);
        } else {
            // Unhiding removes the entry instead of storing false.
            HIDDEN.remove(uuid);
        }
        save();
    }
}
