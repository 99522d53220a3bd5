/*
 * Checks which language a player's messages use: the player's own client language, normalised, and
 * then English. A forced language in the config overrides that choice. Each test writes
 * translation files, calls Lang.load() so they take effect, and matches the feedback lines.
 */
package com.example.tabandlocatorcolor;

import static com.example.tabandlocatorcolor.Host.assertLine;
import static com.example.tabandlocatorcolor.Host.run;
import static com.example.tabandlocatorcolor.Host.write;

import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.lang.Lang;

import org.junit.jupiter.api.Test;

class LangTest {
    @Test
    void eachPlayerReadsTheirLanguageThenEnglishThenTheKey() {
        Host.fresh();
        // Hans gives de-DE, which must be matched to de_de.json, while Yuki's xx_yy has no file at
        // all.
        run("join Alex", "join Hans de-DE", "join Yuki xx_yy");
        write("lang/de_de.json", "{\"message.tabandlocatorcolor.reset\": \"Farbe zurückgesetzt.\"}");
        write("lang/en_us.json", "{\"message.tabandlocatorcolor.reset\": \"Back to auto.\"}");
        Lang.load();
        assertLine(run("as Hans /lc reset"), "[Hans] feedback: Farbe zurückgesetzt.");
        assertLine(run("as Yuki /lc reset"), "[Yuki] feedback: Back to auto.");
        // A key missing from both files still gives the English text.
        assertLine(run("as Hans /lc status clear"), "[Hans] feedback: Status cleared.");
        write("lang/en_us.json", "{}");
        write("lang/de_de.json", "{}");
        Lang.load();
        assertLine(run("as Alex /lc reset"), "[Alex] feedback: Color reset to automatic.");
        write("lang/en_us.json", "{\"message.tabandlocatorcolor.status_clear\": \"%s %d\"}");
        Lang.load();
        // A translation holding format markers, with no arguments to fill them, is printed as
        // written.
        assertLine(run("as Alex /lc status clear"), "[Alex] feedback: %s %d");
    }

    @Test
    void forcedLanguageOrNoClientLocaleOverridesThePlayers() {
        Host.fresh();
        run("join Alex", "join Hans de_de");
        write("lang/de_de.json", "{\"message.tabandlocatorcolor.reset\": \"Farbe zurückgesetzt.\"}");
        Lang.load();
        ModConfig config = ModConfigManager.get();
        // The forced language is matched regardless of case and wins over Alex's own client
        // language.
        config.forceLanguage = "DE_DE";
        assertLine(run("as Alex /lc reset"), "[Alex] feedback: Farbe zurückgesetzt.");
        // A forced language with no file falls back to English even for Hans, and with auto plus
        // client locale sync off, Hans's de_de is ignored.
        config.forceLanguage = "xx_yy";
        assertLine(run("as Hans /lc reset"), "[Hans] feedback: Color reset to automatic.");
        config.forceLanguage = "auto";
        config.syncClientLocale = false;
        assertLine(run("as Hans /lc reset"), "[Hans] feedback: Color reset to automatic.");
    }
}
