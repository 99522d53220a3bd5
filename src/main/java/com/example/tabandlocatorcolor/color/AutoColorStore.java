/*
 * Keeps each player's automatically assigned color string in an in-memory map keyed by UUID,
 * mirrored to a pretty-printed JSON object whose keys are UUID strings. load moves a legacy file
 * into place if needed, then rebuilds the map from disk, and every mutator writes the whole map
 * back through save. The map is a plain static HashMap with no locking, and snapshot hands out
 * copies for iteration. Until load runs, lookups see an empty map.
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
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AutoColorStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    private static final Path CONFIG_PATH = ConfigPaths.AUTO_COLORS;
    private static final Map<UUID, String> COLORS = new HashMap<>();

    private AutoColorStore() {
    }

    public static void load() {
        try {
            ensureDirectory();
            // Migration runs before the existence check, so a legacy file copied here is read
            // during this same load.
            migrateLegacyFile(ConfigPaths.LEGACY_AUTO_COLORS, CONFIG_PATH);

            COLORS.clear();
            // With no file yet, save writes the empty map as an empty JSON object to create it.
            if (Files.notExists(CONFIG_PATH)) {
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                Map<String, String> raw = GSON.fromJson(reader, MAP_TYPE);
                // Gson yields null for an empty file; the map then just stays empty.
                if (raw == null) {
                    return;
                }
                for (Map.Entry<String, String> entry : raw.entrySet()) {
                    try {
                        // Keys that are not valid UUIDs are skipped one by one; values are kept as
                        // written, without color validation.
                        COLORS.put(UUID.fromString(entry.getKey()), entry.getValue());
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.LOGGER.error("Failed to load auto colors", e);
            // Any failure leaves the store empty rather than half filled.
            COLORS.clear();
        }
    }

    public static void save() {
        try {
            ensureDirectory();
            Map<String, String> raw = new HashMap<>();
            for (Map.Entry<UUID, String> entry : COLORS.entrySet()) {
                raw.put(entry.getKey().toString(), entry.getValue());
            }
            // The writer truncates the file, so each save rewrites every entry; a failed save is
            // only logged and the in-memory change stays.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(raw, writer);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.LOGGER.error("Failed to save auto colors", e);
        }
    }

    public static String get(UUID uuid) {
        return COLORS.get(uuid);
    }

    public static void set(UUID uuid, String hex) {
        COLORS.put(uuid, hex);
        save();
    }

    public static void put(UUID uuid, String hex) {
        set(uuid, hex);
    }

    public static void remove(UUID uuid) {
        COLORS.remove(uuid);
        save();
    }

    public static boolean contains(UUID uuid) {
        return COLORS.containsKey(uuid);
    }

    public static void clear() {
        COLORS.clear();
        save();
    }

    public static Map<UUID, String> snapshot() {
        return Collections.unmodifiableMap(new HashMap<>(COLORS));
    }

    private static void ensureDirectory() throws Exception {
        Files.createDirectories(ConfigPaths.BASE_DIR);
    }

    private static void migrateLegacyFile(Path legacyPath, Path newPath) throws Exception {
        if (Files.exists(newPath)) {
            return;
        }
        if (Files.exists(legacyPath)) {
            Files.createDirectories(newPath.getParent());
            Files.copy(legacyPath, newPath, StandardCopyOption.REPLACE_EXISTING);
            TabAndLocatorColorMod.LOGGER.info("Migrated legacy auto colors: {} -> {}", legacyPath, newPath);
        }
    }
}
