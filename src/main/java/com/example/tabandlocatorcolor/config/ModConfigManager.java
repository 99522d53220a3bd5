/*
 * Keeps the single in-memory ModConfig and moves it between memory and config.json. load() creates
 * the folders, copies a legacy file over if needed, parses with Gson, repairs missing or invalid
 * values in normalizeConfig(), then calls save() so the file on disk always matches the repaired
 * state. save() does not serialize the object; it builds the JSON text by hand so that each
 * setting gets a neighbouring "//" key as an inline note. Gson skips those keys on the next read
 * because ModConfig has no fields with those names. Until load() runs, get() returns plain
 * defaults.
 */
package com.example.tabandlocatorcolor.config;

import com.example.tabandlocatorcolor.TabAndLocatorColorMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ModConfigManager
{
    /**
     * Used both to parse config.json and, through q(), to turn single strings into escaped JSON
     * literals.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Path CONFIG_PATH = ConfigPaths.MAIN_CONFIG;

    /**
     * Replaced by a new object on every load, so a caller that kept the old reference will not see
     * reloaded values.
     */
    private static ModConfig config = new ModConfig();

    private ModConfigManager()
    {
    }

    /**
     * Returns the live mutable object; changes reach disk only when save() is called afterwards.
     */
    public static ModConfig get()
    {
        return config;
    }

    public static void load()
    {
        try
        {
            ensureBaseDirectory();
            // Runs before the existence check, so a copied legacy file is then parsed like a
            // normal config.
            migrateLegacyFile(ConfigPaths.LEGACY_MAIN_CONFIG, CONFIG_PATH);

            // On first run the defaults are written straight out; normalization is skipped because
            // the defaults already pass it.
            if (Files.notExists(CONFIG_PATH))
            {
                config = new ModConfig();
                save();
                return;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH))
            {
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file, which is treated like a missing config.
                config = loaded != null ? loaded : new ModConfig();
            }

            normalizeConfig();

            // Rewriting after every load restores the inline notes, writes back repaired values
            // and drops keys that are not fields.
            save();
        }
        catch (Exception exception)
        {
            // A parse or I/O failure leaves defaults in memory but does not save, so the broken
            // file stays on disk for the owner to fix.
            TabAndLocatorColorMod.LOGGER.error("Failed to load config, using defaults", exception);
            config = new ModConfig();
        }
    }

    /**
     * Repairs the freshly parsed config in place: blanks fall back to defaults and enum-like
     * strings are trimmed, upper-cased and checked against their allowed values.
     */
    private static void normalizeConfig()
    {
        if (config.symbol == null || config.symbol.isEmpty())
        {
            config.symbol = "■";
        }

        if (config.tabColorMode == null || config.tabColorMode.isBlank())
        {
            config.tabColorMode = "SYMBOL";
        }

        // Example: " both " becomes "BOTH", while "diamond" fails the check below and is reset to
        // "SYMBOL".
        config.tabColorMode = config.tabColorMode.trim().toUpperCase();

        if (!config.tabColorMode.equals("SYMBOL")
                && !config.tabColorMode.equals("NAME")
                && !config.tabColorMode.equals("BOTH"))
        {
            config.tabColorMode = "SYMBOL";
        }

        if (config.fallbackColor == null || config.fallbackColor.isBlank())
        {
            config.fallbackColor = "#FFFFFF";
        }

        if (config.forceLanguage == null || config.forceLanguage.isBlank())
        {
            config.forceLanguage = "auto";
        }

        // Example: " EN-US " becomes "en_us"; the value is not checked against any known language
        // list.
        config.forceLanguage = config.forceLanguage.trim().toLowerCase().replace('-', '_');

        // One-way: this never sets allowNonOpCommands back to false. The writer never emits
        // allowNonOpTeamCommands, so after the rewrite in load() only allowNonOpCommands carries
        // the setting.
        if (config.allowNonOpTeamCommands)
        {
            config.allowNonOpCommands = true;
        }

        if (config.status == null)
        {
            config.status = new ModConfig.StatusConfig();
        }

        if (config.status.displayMode == null || config.status.displayMode.isBlank())
        {
            config.status.displayMode = "SUFFIX";
        }

        // Locale.ROOT keeps the upper-casing independent of the machine's default locale.
        config.status.displayMode = config.status.displayMode.trim().toUpperCase(Locale.ROOT);

        if (!config.status.displayMode.equals("OFF")
                && !config.status.displayMode.equals("PREFIX")
                && !config.status.displayMode.equals("SUFFIX"))
        {
            config.status.displayMode = "SUFFIX";
        }

        if (config.status.statuses == null || config.status.statuses.isEmpty())
        {
            // An empty map gets the defaults too, so the three built-in statuses cannot be removed
            // by clearing the map.
            config.status.statuses = ModConfig.defaultStatuses();
        }
        else
        {
            // The default keys come first, in default order; the owner's other entries follow as
            // written.
            Map<String, ModConfig.StatusEntry> defaults = ModConfig.defaultStatuses();
            Map<String, ModConfig.StatusEntry> normalizedStatuses = new LinkedHashMap<>();

            for (Map.Entry<String, ModConfig.StatusEntry> defaultEntry : defaults.entrySet())
            {
                // The owner's entry object is reused and repaired in place rather than copied.
                ModConfig.StatusEntry entry = config.status.statuses.get(defaultEntry.getKey());

                if (entry == null)
                {
                    // defaultStatuses() builds new objects on each call, so this entry is not
                    // shared with any other config.
                    entry = defaultEntry.getValue();
                }

                if (entry.color == null || entry.color.isBlank())
                {
                    entry.color = defaultEntry.getValue().color;
                }

                if (entry.text == null)
                {
                    entry.text = "";
                }

                if (entry.textKey == null || entry.textKey.isBlank())
                {
                    entry.textKey = defaultEntry.getValue().textKey;
                }

                // Migration helper: old generated default texts are removed so lang files control the display text.
                // Custom non-empty texts are kept because they overrode lang files anyway.
                if ((defaultEntry.getKey().equals("afk") && "放置中".equals(entry.text))
                        || (defaultEntry.getKey().equals("working") && "作業中".equals(entry.text))
                        || (defaultEntry.getKey().equals("streaming") && "配信中".equals(entry.text)))
                {
                    entry.text = "";
                }

                normalizedStatuses.put(defaultEntry.getKey(), entry);
            }

            // putIfAbsent keeps the repaired default entries and appends the owner's extra keys in
            // their original order. Extra entries are not repaired here; when saving, null textKey
            // and color are written as "status.tabandlocatorcolor.<key>" and "#FFFFFF".
            for (Map.Entry<String, ModConfig.StatusEntry> customEntry : config.status.statuses.entrySet())
            {
                normalizedStatuses.putIfAbsent(customEntry.getKey(), customEntry.getValue());
            }

            config.status.statuses = normalizedStatuses;
        }
    }

    /**
     * Errors are logged, not thrown, so callers cannot tell whether the write succeeded. The whole
     * file is replaced with the current in-memory state.
     */
    public static void save()
    {
        try
        {
            ensureBaseDirectory();

            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH))
            {
                writer.write(createReadableConfigJson());
            }
        }
        catch (Exception exception)
        {
            TabAndLocatorColorMod.LOGGER.error("Failed to save config", exception);
        }
    }

    /**
     * Each value line ends with a comma because another key always follows. allowNonOpCommands is
     * written last, without a comma, to close the object. allowNonOpTeamCommands and any unknown
     * keys are never written.
     */
    private static String createReadableConfigJson()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("{\n");
        builder.append("  \"//\": \"TabAndLocatorColor Configuration\",\n\n");

        builder.append("  \"//section_basic\": \"=== Basic settings ===\",\n");
        builder.append("  \"//enabled\": \"Enable or disable the mod.\",\n");
        appendBoolean(builder, "enabled", config.enabled, true);

        builder.append("  \"//debugLogging\": \"Enable detailed debug logging in console. Usually false is recommended.\",\n");
        appendBoolean(builder, "debugLogging", config.debugLogging, true);

        builder.append("  \"//section_color\": \"=== Color permissions and automatic color behavior ===\",\n");
        builder.append("  \"//preferTeamColor\": \"Use scoreboard team color before custom/auto color.\",\n");
        appendBoolean(builder, "preferTeamColor", config.preferTeamColor, true);

        builder.append("  \"//allowNamedColor\": \"Allow named colors such as red, blue, aqua.\",\n");
        appendBoolean(builder, "allowNamedColor", config.allowNamedColor, false);

        builder.append("  \"//allowHexColor\": \"Allow HEX colors such as #55AAFF.\",\n");
        appendBoolean(builder, "allowHexColor", config.allowHexColor, false);

        builder.append("  \"//allowDuplicateColors\": \"Automatic assignment only. If false, first-login auto colors avoid duplicates as much as possible. GUI and commands can still choose the same color as other players.\",\n");
        appendBoolean(builder, "allowDuplicateColors", config.allowDuplicateColors, true);

        builder.append("  \"//fallbackColor\": \"Final fallback color if parsing or automatic assignment fails.\",\n");
        appendString(builder, "fallbackColor", config.fallbackColor, true);

        builder.append("  \"//section_tab\": \"=== TAB display settings ===\",\n");
        builder.append("  \"//symbol\": \"Symbol shown before the player name when tabColorMode is SYMBOL or BOTH.\",\n");
        appendString(builder, "symbol", config.symbol, false);

        builder.append("  \"//tabColorMode\": \"TAB display mode: SYMBOL = colored symbol only, NAME = colored player name only, BOTH = both symbol and name colored.\",\n");
        appendString(builder, "tabColorMode", config.tabColorMode, false);

        builder.append("  \"//fallbackToProfileName\": \"If true, use the real profile name when building the TAB display name.\",\n");
        appendBoolean(builder, "fallbackToProfileName", config.fallbackToProfileName, true);

        builder.append("  \"//section_language\": \"=== Language settings ===\",\n");
        builder.append("  \"//forceLanguage\": \"Set to auto to use each player's client language. Set to ja_jp/en_us/etc. to force one language for everyone.\",\n");
        appendString(builder, "forceLanguage", config.forceLanguage, false);

        builder.append("  \"//syncClientLocale\": \"When forceLanguage is auto, use each player's client language. If false, default language is used.\",\n");
        appendBoolean(builder, "syncClientLocale", config.syncClientLocale, true);

        builder.append("  \"//section_status\": \"=== Status label settings ===\",\n");
        // The nested status object is written in place and then followed by a comma, since the
        // permission section comes after it.
        builder.append("  \"status\": ");
        appendStatusJson(builder);
        builder.append(",\n\n");

        builder.append("  \"//section_team_permission\": \"====================================================\",\n");
        builder.append("  \"//section_team_permission_title\": \"Team Mode Permission Settings\",\n");
        builder.append("  \"//section_team_permission_2\": \"====================================================\",\n");
        builder.append("  \"//allowNonOpCommands\": \"false = only operators/console can use /lc team commands and other-player control commands. true = all players can use powerful commands such as /lc team, /lc gui <player>, /lc set <player> <color>, /lc symbol <player> <show|hide>, and /lc status <player> off. STRONGLY recommended to keep false unless you have a special reason.\",\n");
        // This is the last property, so it must not use appendBoolean, which always adds a
        // trailing comma.
        builder.append("  \"allowNonOpCommands\": ").append(config.allowNonOpCommands).append("\n");

        builder.append("}\n");

        return builder.toString();
    }

    private static void appendStatusJson(StringBuilder builder)
    {
        builder.append("{\n");
        builder.append("    \"//enabled\": \"Enable or disable status labels in the TAB list.\",\n");
        builder.append("    \"enabled\": ").append(config.status.enabled).append(",\n\n");

        builder.append("    \"//displayMode\": \"Status position: OFF, PREFIX, or SUFFIX. PREFIX = [Status] Name, SUFFIX = Name [Status].\",\n");
        builder.append("    \"displayMode\": ").append(q(config.status.displayMode)).append(",\n\n");

        builder.append("    \"//statuses\": \"Custom status definitions. You can add more entries using the same format.\",\n");
        builder.append("    \"statuses\": {\n");

        // Counting entries puts a comma after every status except the last; with three statuses,
        // commas follow the first and second.
        int index = 0;
        int size = config.status.statuses.size();

        for (Map.Entry<String, ModConfig.StatusEntry> entry : config.status.statuses.entrySet())
        {
            String key = entry.getKey();
            ModConfig.StatusEntry status = entry.getValue();

            builder.append("      ").append(q(key)).append(": {\n");
            builder.append("        \"//text\": \"Optional fixed display text. If empty, the translated text from lang files is used. If set, this text overrides lang files for all players.\",\n");
            builder.append("        \"text\": ").append(q(status.text == null ? "" : status.text)).append(",\n\n");
            builder.append("        \"//textKey\": \"Translation key used when text is empty. Usually you do not need to change this.\",\n");
            // Null fields are written as defaults, but the in-memory entry stays null until the
            // next load reads the file back.
            builder.append("        \"textKey\": ").append(q(status.textKey == null ? "status.tabandlocatorcolor." + key : status.textKey)).append(",\n\n");
            builder.append("        \"//color\": \"Status label color in HEX format. This is independent from the player's Tab/Locator color.\",\n");
            builder.append("        \"color\": ").append(q(status.color == null ? "#FFFFFF" : status.color)).append("\n");
            builder.append("      }");

            index++;

            if (index < size)
            {
                builder.append(",");
            }

            builder.append("\n\n");
        }

        builder.append("    }\n");
        builder.append("  }");
    }

    /**
     * Writes one top-level boolean property, always with a trailing comma; addBlankLine only adds
     * spacing between groups.
     */
    private static void appendBoolean(
            StringBuilder builder,
            String key,
            boolean value,
            boolean addBlankLine
    )
    {
        builder.append("  ").append(q(key)).append(": ").append(value).append(",\n");

        if (addBlankLine)
        {
            builder.append("\n");
        }
    }

    private static void appendString(
            StringBuilder builder,
            String key,
            String value,
            boolean addBlankLine
    )
    {
        // Null is written as an empty string, and on reload normalizeConfig turns a blank symbol,
        // fallbackColor or forceLanguage back into its default.
        builder.append("  ").append(q(key)).append(": ").append(q(value == null ? "" : value)).append(",\n");

        if (addBlankLine)
        {
            builder.append("\n");
        }
    }

    /**
     * Builds a quoted JSON string literal, with quotes and backslashes escaped, so hand-built
     * lines stay valid JSON. Null becomes "".
     */
    private static String q(String value)
    {
        return GSON.toJson(value == null ? "" : value);
    }

    /**
     * Rereads the file and replaces the config object, with the same migration, repair, rewrite
     * and fallback behaviour as load().
     */
    public static void reload()
    {
        load();
    }

    /**
     * createDirectories does nothing when a folder already exists, so this is safe to call on
     * every load and save. The lang folder is created here as well, although this class never
     * writes to it.
     */
    private static void ensureBaseDirectory() throws Exception
    {
        Files.createDirectories(ConfigPaths.BASE_DIR);
        Files.createDirectories(ConfigPaths.LANG_DIR);
    }

    /**
     * Copies rather than moves, so the legacy file stays in place. An existing new file always
     * wins and is never overwritten by legacy data.
     */
    private static void migrateLegacyFile(Path legacyPath, Path newPath) throws Exception
    {
        if (Files.exists(newPath))
        {
            return;
        }

        if (Files.exists(legacyPath))
        {
            Files.createDirectories(newPath.getParent());
            Files.copy(legacyPath, newPath, StandardCopyOption.REPLACE_EXISTING);

            TabAndLocatorColorMod.LOGGER.info("Migrated legacy config: {} -> {}", legacyPath, newPath);
        }
    }
}
