/*
 * Resolves every file and folder the mod reads or writes from the Fabric loader's config
 * directory, once, when the class is first used. Current files sit in a tabandlocatorcolor
 * subfolder, while the LEGACY_ paths point at flat files directly in the config directory.
 */
package com.example.tabandlocatorcolor.config;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigPaths
{
    public static final Path CONFIG_DIR =
            FabricLoader.getInstance().getConfigDir();

    public static final Path BASE_DIR =
            CONFIG_DIR.resolve("tabandlocatorcolor");

    public static final Path MAIN_CONFIG =
            BASE_DIR.resolve("config.json");

    public static final Path AUTO_COLORS =
            BASE_DIR.resolve("auto_colors.json");

    public static final Path PLAYERS =
            BASE_DIR.resolve("players.json");

    public static final Path STATUSES =
            BASE_DIR.resolve("statuses.json");

    public static final Path TEAM_MODE =
            BASE_DIR.resolve("team_mode.json");

    public static final Path SYMBOL_VISIBILITY =
            BASE_DIR.resolve("symbol_visibility.json");

    public static final Path LANG_DIR =
            BASE_DIR.resolve("lang");

    /**
     * ModConfigManager reads this path only as a migration source, copying it to MAIN_CONFIG when
     * that file does not yet exist.
     */
    public static final Path LEGACY_MAIN_CONFIG =
            CONFIG_DIR.resolve("tabandlocatorcolor.json");

    public static final Path LEGACY_AUTO_COLORS =
            CONFIG_DIR.resolve("tabandlocatorcolor_auto_colors.json");

    public static final Path LEGACY_PLAYERS =
            CONFIG_DIR.resolve("tabandlocatorcolor_players.json");

    private ConfigPaths()
    {
    }
}
