/*
 * Looks up translated strings per player. The language comes from a forced config value or, when
 * enabled, from the client's reported language, falling back to en_us and finally to the key
 * itself. get tries four sources in order: the editable config-directory file for the chosen
 * language, the bundled resource for it, then the same two for en_us. Parsed files are cached by
 * source and language. load empties that cache so edited files are reread, and copies bundled
 * files into the config directory where none exists yet.
 */
package com.example.tabandlocatorcolor.lang;

import com.example.tabandlocatorcolor.TabAndLocatorColorMod;
import com.example.tabandlocatorcolor.config.ConfigPaths;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Lang {
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    private static final String DEFAULT_LANG = "en_us";
    /**
     * Only these codes are accepted; any other forced or client language resolves to en_us.
     */
    private static final String[] SUPPORTED = {
            "en_us", "ja_jp", "de_de", "fr_fr", "es_es",
            "pt_br", "it_it", "ko_kr", "zh_cn", "ru_ru"
    };

    private static final Path CONFIG_DIR = ConfigPaths.LANG_DIR;

    /**
     * Keys are "cfg:" or "jar:" plus the language code, so the config copy and the bundled copy of
     * one language are cached apart.
     */
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    private Lang() {}

    public static void load() {
        CACHE.clear();
        createConfigLangFiles();
    }

    /**
     * Builds a literal component, so translation happens here on the server per player; args fill
     * the translated string's format placeholders.
     */
    public static Component text(ServerPlayer player, String key, Object... args) {
        return Component.literal(format(get(player, key), args));
    }

    /** Get translated status name (config override wins). */
    public static String statusText(ServerPlayer player, String statusId, ModConfig.StatusEntry entry) {
        if (entry == null) return statusId;

        // 1) Config override (raw string wins)
        if (entry.text != null && !entry.text.isBlank()) return entry.text;

        // 2) Custom translation key
        if (entry.textKey != null && !entry.textKey.isBlank()) {
            String v = get(player, entry.textKey);
            // get returns the key itself when nothing matches, so equality with the key means no
            // translation was found and the next step is tried.
            if (!v.equals(entry.textKey)) return v;
        }

        // 3) Built-in-like key pattern
        String key = "status.tabandlocatorcolor." + statusId;
        String v = get(player, key);
        // Example: statusId "busy" looks up status.tabandlocatorcolor.busy; with no entry in any
        // source, the raw "busy" is shown.
        return v.equals(key) ? statusId : v; // raw string fallback for custom status
    }

    public static String get(ServerPlayer player, String key) {
        String lang = getPlayerLang(player);

        String v = getFromConfig(lang, key);
        if (v != null) return v;

        v = getFromJar(lang, key);
        if (v != null) return v;

        v = getFromConfig(DEFAULT_LANG, key);
        if (v != null) return v;

        v = getFromJar(DEFAULT_LANG, key);
        if (v != null) return v;

        return key;
    }

    private static String getPlayerLang(ServerPlayer player) {
        ModConfig config = ModConfigManager.get();
        // Any value other than null or "auto" (in any case) forces the language, e.g. "JA-JP"
        // normalizes to ja_jp, while an unsupported "nl_nl" becomes en_us.
        if (config.forceLanguage != null && !config.forceLanguage.equalsIgnoreCase("auto")) {
            return supportedOrDefault(normalize(config.forceLanguage));
        }

        // Read the client's language via reflection, trying both accessor names.
        if (config.syncClientLocale && player != null) {
            try {
                Object ci = null;
                try {
                    Method m = player.getClass().getMethod("clientInformation");
                    ci = m.invoke(player);
                } catch (NoSuchMethodException ignored) {}

                // The second accessor name is tried only when the first is absent; an exception
                // from either invoke is caught by the outer catch and yields en_us.
                if (ci == null) {
                    try {
                        Method m = player.getClass().getMethod("getClientInformation");
                        ci = m.invoke(player);
                    } catch (NoSuchMethodException ignored) {}
                }

                if (ci == null) return DEFAULT_LANG;

                try {
                    Method langMethod = ci.getClass().getMethod("language");
                    Object raw = langMethod.invoke(ci);
                    if (raw instanceof String s && !s.isBlank()) {
                        return supportedOrDefault(normalize(s));
                    }
                } catch (NoSuchMethodException ignored) {}

                // Also reached when language() exists but returned a blank or non-string value.
                try {
                    Method langMethod = ci.getClass().getMethod("getLanguage");
                    Object raw = langMethod.invoke(ci);
                    if (raw instanceof String s && !s.isBlank()) {
                        return supportedOrDefault(normalize(s));
                    }
                } catch (NoSuchMethodException ignored) {}

            } catch (Exception ignored) {}
        }

        return DEFAULT_LANG;
    }

    private static String supportedOrDefault(String lang) {
        for (String s : SUPPORTED) if (s.equals(lang)) return lang;
        return DEFAULT_LANG;
    }

    private static String getFromConfig(String lang, String key) {
        return loadConfig(lang).get(key);
    }

    private static Map<String, String> loadConfig(String lang) {
        return CACHE.computeIfAbsent("cfg:" + lang, k -> {
            Path p = CONFIG_DIR.resolve(lang + ".json");
            // A missing or unparsable file is cached as an empty map, so it is not reread until
            // load clears the cache; Gson returns null for an empty file, which is also mapped to
            // an empty map.
            if (!Files.exists(p)) return new HashMap<>();
            try (Reader r = Files.newBufferedReader(p)) {
                Map<String, String> m = GSON.fromJson(r, MAP_TYPE);
                return m != null ? m : new HashMap<>();
            } catch (Exception e) {
                return new HashMap<>();
            }
        });
    }

    private static String getFromJar(String lang, String key) {
        return loadJar(lang).get(key);
    }

    private static Map<String, String> loadJar(String lang) {
        return CACHE.computeIfAbsent("jar:" + lang, k -> {
            String path = "/assets/tabandlocatorcolor/lang/" + lang + ".json";
            // The bundled resource is read from the classpath as UTF-8; a missing resource gives
            // an empty map rather than an error.
            try (InputStream in = Lang.class.getResourceAsStream(path)) {
                if (in == null) return new HashMap<>();
                try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    Map<String, String> m = GSON.fromJson(r, MAP_TYPE);
                    return m != null ? m : new HashMap<>();
                }
            } catch (Exception e) {
                return new HashMap<>();
            }
        });
    }

    private static void createConfigLangFiles() {
        try {
            Files.createDirectories(CONFIG_DIR);
            for (String lang : SUPPORTED) {
                Path out = CONFIG_DIR.resolve(lang + ".json");
                // Existing files are left as they are, so edits in the config directory survive
                // restarts and reloads.
                if (Files.exists(out)) continue;

                String res = "/assets/tabandlocatorcolor/lang/" + lang + ".json";
                try (InputStream in = Lang.class.getResourceAsStream(res)) {
                    if (in == null) continue;
                    Files.copy(in, out);
                    TabAndLocatorColorMod.LOGGER.info("Created lang file: {}", out);
                }
            }
        } catch (Exception e) {
            // The single try wraps the whole loop, so a failure for one language stops the
            // remaining ones in this call.
            TabAndLocatorColorMod.LOGGER.error("Lang init failed", e);
        }
    }

    private static String format(String s, Object... args) {
        // If the translated text's placeholders don't match args, the unformatted text is returned
        // instead of throwing.
        try { return String.format(s, args); } catch (Exception e) { return s; }
    }

    private static String normalize(String s) {
        // Maps forms like "en-US" to the file naming "en_us".
        return s.toLowerCase(Locale.ROOT).replace('-', '_');
    }
}
