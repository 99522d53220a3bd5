package com.example.tabandlocatorcolor.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson fills these public fields directly. Keys missing from the file keep the initial values
 * here, but an explicit JSON null overrides them.
 */
public final class ModConfig
{
    public boolean enabled = true;

    public boolean preferTeamColor = false;
    public boolean allowNamedColor = true;
    public boolean allowHexColor = true;
    public boolean allowDuplicateColors = false;

    public String symbol = "■";
    /**
     * Only SYMBOL, NAME or BOTH survive loading. Anything else is reset to SYMBOL.
     */
    public String tabColorMode = "SYMBOL";

    public boolean fallbackToProfileName = true;
    public String fallbackColor = "#FFFFFF";

    public String forceLanguage = "auto";
    public boolean syncClientLocale = true;

    public StatusConfig status = new StatusConfig();

    // Recommended: KEEP THIS false for servers.
    // If enabled, all players can use /lc team, /lc gui <player>, /lc set <player> <color>,
    // /lc symbol <player> <show|hide>, and /lc status <player> off.
    public boolean allowNonOpCommands = false;

    // Compatibility key. If true, it also enables allowNonOpCommands when the config is loaded.
    public boolean allowNonOpTeamCommands = false;

    public boolean debugLogging = false;


    public static final class StatusConfig
    {
        public boolean enabled = true;

        // OFF, PREFIX, SUFFIX
        public String displayMode = "SUFFIX";

        /**
         * defaultStatuses builds a new map on each call, so instances never share entries.
         */
        public Map<String, StatusEntry> statuses = ModConfig.defaultStatuses();
    }

    public static final class StatusEntry
    {
        public String text = "";
        public String textKey;
        public String color;

        public StatusEntry()
        {
        }

        public StatusEntry(String textKey, String color)
        {
            this.text = "";
            this.textKey = textKey;
            this.color = color;
        }
    }

    /**
     * The insertion order afk, working, streaming is the order that normalized and written
     * statuses follow.
     */
    public static Map<String, StatusEntry> defaultStatuses()
    {
        Map<String, StatusEntry> statuses = new LinkedHashMap<>();
        statuses.put("afk", new StatusEntry("status.tabandlocatorcolor.afk", "#FF5555"));
        statuses.put("working", new StatusEntry("status.tabandlocatorcolor.working", "#55FFFF"));
        statuses.put("streaming", new StatusEntry("status.tabandlocatorcolor.streaming", "#55FF55"));
        return statuses;
    }
}
