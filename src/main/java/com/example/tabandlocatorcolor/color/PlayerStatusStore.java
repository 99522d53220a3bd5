/*
 * Holds an optional status id per player in a static map keyed by UUID and persisted as a
 * pretty-printed JSON object. load clears the map and reloads it from the file, writing an empty
 * file on first run, and every change saves the whole map at once. Unlike the color stores it has
 * no legacy migration step, and set normalizes ids before storing.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayerStatusStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    private static final Map<UUID, String> STATUSES = new HashMap<>();

    private PlayerStatusStore() {
    }

    public static void load() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            STATUSES.clear();
            // Missing file: save creates it holding an empty object.
            if (Files.notExists(ConfigPaths.STATUSES)) {
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(ConfigPaths.STATUSES)) {
                Map<String, String> raw = GSON.fromJson(reader, MAP_TYPE);
                if (raw == null) {
                    return;
                }
                for (Map.Entry<String, String> entry : raw.entrySet()) {
                    try {
                        // Bad UUID keys are skipped; values read from disk are not trimmed or
                        // lowercased the way set does.
                        STATUSES.put(UUID.fromString(entry.getKey()), entry.getValue());
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // After logging, the map is cleared so a failed read leaves no partial data.
            TabAndLocatorColorMod.LOGGER.error("Failed to load player statuses", e);
            STATUSES.clear();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            Map<String, String> raw = new HashMap<>();
            for (Map.Entry<UUID, String> entry : STATUSES.entrySet()) {
                raw.put(entry.getKey().toString(), entry.getValue());
            }
            // The file is truncated and fully rewritten; an error here is logged and the map keeps
            // the change.
            try (Writer writer = Files.newBufferedWriter(ConfigPaths.STATUSES)) {
                GSON.toJson(raw, writer);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.LOGGER.error("Failed to save player statuses", e);
        }
    }

    public static String get(UUID uuid) {
        return STATUSES.get(uuid);
    }

    public static void set(UUID uuid, String statusId) {
        // Null or blank means no status: "  " removes the entry, while "  AFK " is stored as
        // "afk".
        if (statusId == null || statusId.isBlank()) {
            remove(uuid);
            return;
        }
        String normalized = statusId.trim().toLowerCase(Locale.ROOT);
        STATUSES.put(uuid, normalized);
        save();
    }

    public static void remove(UUID uuid) {
        STATUSES.remove(uuid);
        save();
    }

    public static void clear() {
        STATUSES.clear();
        save();
    }

    public static Map<UUID, String> snapshot() {
        return Collections.unmodifiableMap(new HashMap<>(STATUSES));
    }
}
