/*
 * Keeps a team mode flag and per-UUID override color strings in static state, persisted as
 * pretty-printed JSON through Gson at ConfigPaths.TEAM_MODE. load() resets the state, then either
 * writes a default file when none exists or reads the file back. Every mutator rewrites the whole
 * file immediately through save(). Overrides survive being disabled, because only getOverride
 * consults the flag.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TeamModeStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type DATA_TYPE = new TypeToken<Data>() {}.getType();
    private static final Path CONFIG_PATH = ConfigPaths.TEAM_MODE;

    private static boolean enabled = false;
    private static final Map<UUID, String> OVERRIDE_COLORS = new HashMap<>();

    private TeamModeStore() {}

    public static void load() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            // The state is cleared before reading, so a reload never mixes old entries with the
            // file's contents.
            OVERRIDE_COLORS.clear();
            enabled = false;

            if (Files.notExists(CONFIG_PATH)) {
                // When the file is missing, the reset defaults are written: disabled, with no
                // overrides.
                save();
                return;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                Data data = GSON.fromJson(reader, DATA_TYPE);
                // Gson yields null for an empty file, and the state then stays at the reset
                // defaults.
                if (data == null) {
                    return;
                }
                enabled = data.enabled;
                if (data.overrideColors != null) {
                    for (Map.Entry<String, String> entry : data.overrideColors.entrySet()) {
                        // Each key that is not a valid UUID is dropped on its own, without
                        // aborting the rest. The color values themselves are not checked.
                        try {
                            OVERRIDE_COLORS.put(UUID.fromString(entry.getKey()), entry.getValue());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any read or parse failure, the error is logged and the state is set back to
            // defaults without touching the file.
            TabAndLocatorColorMod.LOGGER.error("Failed to load team mode data", e);
            enabled = false;
            OVERRIDE_COLORS.clear();
        }
    }

    /**
     * Writes the full current state. On failure it only logs, so memory and disk can then differ.
     */
    public static void save() {
        try {
            Files.createDirectories(ConfigPaths.BASE_DIR);
            Data data = new Data();
            data.enabled = enabled;
            data.overrideColors = new HashMap<>();
            for (Map.Entry<UUID, String> entry : OVERRIDE_COLORS.entrySet()) {
                data.overrideColors.put(entry.getKey().toString(), entry.getValue());
            }

            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.LOGGER.error("Failed to save team mode data", e);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    public static String getOverride(UUID uuid) {
        // While team mode is off, every lookup returns null, even though the stored overrides are
        // kept.
        if (!enabled) {
            return null;
        }
        return OVERRIDE_COLORS.get(uuid);
    }

    public static void setOverride(UUID uuid, String hex) {
        // The color string is stored exactly as given.
        OVERRIDE_COLORS.put(uuid, hex);
        save();
    }

    public static void clearOverride(UUID uuid) {
        OVERRIDE_COLORS.remove(uuid);
        save();
    }

    public static void clearAllOverrides() {
        OVERRIDE_COLORS.clear();
        save();
    }

    public static Map<UUID, String> snapshotOverrides() {
        // The copy is wrapped read-only, so later edits to the store do not show through it.
        return Collections.unmodifiableMap(new HashMap<>(OVERRIDE_COLORS));
    }

    /**
     * The field names become the JSON keys "enabled" and "overrideColors". A key missing from the
     * JSON keeps the initializer default here.
     */
    private static final class Data {
        boolean enabled = false;
        Map<String, String> overrideColors = new HashMap<>();
    }
}
