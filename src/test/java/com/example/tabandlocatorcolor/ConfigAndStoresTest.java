/*
 * Covers how the mod reads and writes its JSON files. This includes repairing a hand-edited
 * config.json on load, custom statuses added in that file and copying legacy files. It also covers
 * the per-player stores dropping bad entries and saving on change. Each case places a file with
 * Host.write, calls the matching load() so memory follows the file, then checks the in-memory
 * value or reads the file back with Host.read. Every test begins from an emptied config folder
 * through Host.fresh(), directly or by way of alexAndSteve().
 */
package com.example.tabandlocatorcolor;

import static com.example.tabandlocatorcolor.Host.alexAndSteve;
import static com.example.tabandlocatorcolor.Host.assertLine;
import static com.example.tabandlocatorcolor.Host.run;
import static com.example.tabandlocatorcolor.Host.uuid;
import static com.example.tabandlocatorcolor.Host.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tabandlocatorcolor.color.AutoColorStore;
import com.example.tabandlocatorcolor.color.PlayerColorStore;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.PlayerSymbolVisibilityStore;
import com.example.tabandlocatorcolor.color.TeamModeStore;
import com.example.tabandlocatorcolor.config.ConfigPaths;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigAndStoresTest {
    @Test
    void loadRepairsTheConfigAndKeepsCustomStatuses() {
        Host.fresh();
        // Each field is off in its own way: a blank symbol, padded and mixed-case strings, a null
        // fallback colour, the key allowNonOpTeamCommands instead of allowNonOpCommands, an
        // unknown displayMode, one custom status, and a built-in status with an empty colour.
        write("config.json", """
                {"symbol": "", "tabColorMode": " both ", "forceLanguage": " DE-de ", "fallbackColor": null,
                 "allowNonOpTeamCommands": true,
                 "status": {"displayMode": "sideways", "statuses": {
                   "meeting": {"text": "In a meeting", "color": "#FFAA00"},
                   "afk": {"text": "放置中", "color": ""}}}}""");
        ModConfigManager.load();
        ModConfig config = ModConfigManager.get();
        // Expected repairs: the default symbol ■, the mode trimmed and upper-cased, the language
        // trimmed and lower-cased with '-' turned into '_', fallback #FFFFFF, the value of the
        // other key taken over, and displayMode reset to SUFFIX.
        assertEquals("■", config.symbol);
        assertEquals("BOTH", config.tabColorMode);
        assertEquals("de_de", config.forceLanguage);
        assertEquals("#FFFFFF", config.fallbackColor);
        assertTrue(config.allowNonOpCommands);
        assertEquals("SUFFIX", config.status.displayMode);
        // Built-in statuses come first in their fixed order, with the custom one after them. The
        // built-in afk ends up with empty text, its default colour in place of the blank one, and
        // its translation key.
        assertEquals(List.of("afk", "working", "streaming", "meeting"), List.copyOf(config.status.statuses.keySet()));
        ModConfig.StatusEntry afk = config.status.statuses.get("afk");
        assertEquals(List.of("", "#FF5555", "status.tabandlocatorcolor.afk"), List.of(afk.text, afk.color, afk.textKey));
        // load writes the repaired config back to disk, so reload reads the custom status from the
        // saved file rather than from memory.
        assertTrue(Host.read("config.json").contains("\"text\": \"In a meeting\""));
        ModConfigManager.reload();
        assertEquals("In a meeting", ModConfigManager.get().status.statuses.get("meeting").text);
    }

    @Test
    void customStatusIsSetAndShown() {
        alexAndSteve();
        // Adds a status whose text is empty; both the tab label and the feedback then show its id,
        // meeting, instead.
        write("config.json", Host.read("config.json").replace("\"statuses\": {",
                "\"statuses\": {\"meeting\": {\"text\": \"\", \"color\": \"#FFAA00\"},"));
        run("as Alex /lc reload");
        List<String> out = run("as Steve /lc status meeting");
        assertLine(out, "[Alex] tab [UPDATE_DISPLAY_NAME] Steve = <#55FF55>■ <white>Steve <#FFAA00>[meeting]");
        assertLine(out, "[Steve] feedback: Status set to meeting.");
    }

    @Test
    void legacyFilesAreCopiedOnlyWhenTheNewOnesAreMissing() throws Exception {
        Host.fresh();
        // The new config and players files are deleted, but auto_colors.json still exists from
        // fresh(). So only the first two legacy files are copied, the legacy auto colour is
        // ignored, and the legacy config is left in place.
        Files.delete(ConfigPaths.MAIN_CONFIG);
        Files.delete(ConfigPaths.PLAYERS);
        Files.writeString(ConfigPaths.LEGACY_MAIN_CONFIG, "{\"tabColorMode\": \"NAME\"}");
        Files.writeString(ConfigPaths.LEGACY_PLAYERS, "{\"" + uuid("Alex") + "\": \"#010203\"}");
        Files.writeString(ConfigPaths.LEGACY_AUTO_COLORS, "{\"" + uuid("Alex") + "\": \"#040506\"}");
        ModConfigManager.load();
        PlayerColorStore.load();
        AutoColorStore.load();
        assertEquals("NAME", ModConfigManager.get().tabColorMode);
        assertEquals("#010203", PlayerColorStore.get(uuid("Alex")));
        assertNull(AutoColorStore.get(uuid("Alex")));
        assertTrue(Files.exists(ConfigPaths.LEGACY_MAIN_CONFIG));
    }

    @Test
    void storesDropBadEntriesAndSaveWhatTheyHold() {
        Host.fresh();
        String alex = uuid("Alex").toString();
        String steve = uuid("Steve").toString();
        // Keys that are not UUIDs are dropped on load, and the next set rewrites the file from
        // memory, so the bad key also disappears from disk.
        write("players.json", "{\"not-a-uuid\": \"#111111\", \"" + alex + "\": \"#222222\"}");
        PlayerColorStore.load();
        assertEquals(Map.of(uuid("Alex"), "#222222"), PlayerColorStore.snapshot());
        PlayerColorStore.set(uuid("Steve"), "#333333");
        assertFalse(Host.read("players.json").contains("not-a-uuid"));

        // Malformed JSON leaves the store empty, and an empty file loads without error.
        write("auto_colors.json", "{ broken");
        AutoColorStore.load();
        assertTrue(AutoColorStore.snapshot().isEmpty());
        write("statuses.json", "");
        PlayerStatusStore.load();
        // Status ids are trimmed and lower-cased on set, and a blank id clears the player's
        // status.
        PlayerStatusStore.set(uuid("Alex"), " AFK ");
        assertEquals("afk", PlayerStatusStore.get(uuid("Alex")));
        PlayerStatusStore.set(uuid("Alex"), " ");
        assertNull(PlayerStatusStore.get(uuid("Alex")));

        // Each value is the hidden flag itself: false means the symbol is shown, true that it is
        // hidden.
        write("symbol_visibility.json", "{\"" + alex + "\": false, \"" + steve + "\": true}");
        PlayerSymbolVisibilityStore.load();
        assertFalse(PlayerSymbolVisibilityStore.isHidden(uuid("Alex")));
        assertTrue(PlayerSymbolVisibilityStore.isHidden(uuid("Steve")));

        // An override key that is not a UUID is dropped. Once team mode is disabled, getOverride
        // answers null, and setEnabled saves the flag to team_mode.json.
        write("team_mode.json", "{\"enabled\": true, \"overrideColors\": {\"x\": \"#FF5555\", \"" + steve + "\": \"#5555FF\"}}");
        TeamModeStore.load();
        assertEquals(Map.of(uuid("Steve"), "#5555FF"), TeamModeStore.snapshotOverrides());
        assertEquals("#5555FF", TeamModeStore.getOverride(uuid("Steve")));
        TeamModeStore.setEnabled(false);
        assertNull(TeamModeStore.getOverride(uuid("Steve")));
        assertTrue(Host.read("team_mode.json").contains("\"enabled\": false"));
    }
}
