/*
 * Checks the colour rules beneath the commands. These cover parsing typed colours under the two
 * allow flags, mapping any RGB value or wool colour name onto a team colour, and choosing
 * automatic colours against those already stored. They also cover preferTeamColor in the tab list.
 * The first two tests call the colour classes directly with a new ModConfig and need no server.
 * The generator test and the team test start from Host.fresh() because they read stored colours or
 * a scoreboard team.
 */
package com.example.tabandlocatorcolor;

import static com.example.tabandlocatorcolor.Host.alexAndSteve;
import static com.example.tabandlocatorcolor.Host.assertLine;
import static com.example.tabandlocatorcolor.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.tabandlocatorcolor.color.AutoColorStore;
import com.example.tabandlocatorcolor.color.ColorParser;
import com.example.tabandlocatorcolor.color.RandomColorGenerator;
import com.example.tabandlocatorcolor.color.TeamColorUtil;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ColorRulesTest {
    @Test
    void parserTakesNamesAndSixDigitHexWhileAllowed() {
        ModConfig config = new ModConfig();
        // Names are matched after trimming and without regard to case, and hex is accepted with or
        // without a leading '#' in either letter case.
        assertEquals(0xFF55FF, ColorParser.parse(" Pink ", config));
        assertEquals(0xFFAA00, ColorParser.parse(" #FfAa00 ", config));
        assertEquals(0x12AB34, ColorParser.parse("12ab34", config));
        assertEquals("#FF5555", ColorParser.normalizeToHex("red", config));
        // Only exactly six hex digits after at most one '#' pass; three or eight digits, a doubled
        // '#', a misspelt name, an empty string and non-hex digits each give null.
        for (String rejected : List.of("#FFF", "#FF550000", "##FF5555", "redd", "", "#GG0000")) {
            assertNull(ColorParser.parse(rejected, config), rejected);
        }
        assertNull(ColorParser.parse(null, config));
        // The two flags act separately: turning one off rejects only that form while the other
        // still parses.
        config.allowNamedColor = false;
        assertNull(ColorParser.parse("red", config));
        assertEquals(0x123456, ColorParser.parse("#123456", config));
        config.allowNamedColor = true;
        config.allowHexColor = false;
        assertNull(ColorParser.parse("#123456", config));
        assertEquals(0xFF5555, ColorParser.parse("red", config));
    }

    @Test
    void teamColoursAreTheNearestAndWoolsMapToThem() {
        // 0xFF0000 goes to dark_red (#AA0000), which is 0x55 away in red alone, rather than red
        // (#FF5555), which is 0x55 away in both green and blue.
        assertEquals("dark_red", TeamColorUtil.nearest(0xFF0000).id());
        assertEquals("red", TeamColorUtil.nearest(0xFF6060).id());
        assertEquals("dark_green", TeamColorUtil.nearest(0x12AB34).id());
        assertEquals("black", TeamColorUtil.nearest(0x000000).id());
        // Wool names map to team ids with other wording (orange to gold, light_blue to aqua, cyan
        // to dark_aqua); an unknown wool name gives white, while null and an unknown id give red.
        assertEquals("gold", TeamColorUtil.fromBaseColorName("Orange").id());
        assertEquals("aqua", TeamColorUtil.fromBaseColorName("light_blue").id());
        assertEquals("dark_aqua", TeamColorUtil.fromBaseColorName("cyan").id());
        assertEquals("dark_green", TeamColorUtil.fromBaseColorName("green").id());
        assertEquals("white", TeamColorUtil.fromBaseColorName("teal").id());
        assertEquals("red", TeamColorUtil.fromBaseColorName(null).id());
        assertEquals("red", TeamColorUtil.byId("nope").id());
        // byId trims the id and ignores its case before looking it up.
        assertEquals("#0000AA", TeamColorUtil.byId(" DARK_BLUE ").hex());
        // The first team colours come in this fixed order, red then blue then yellow, matching the
        // talc_red and talc_blue teams that team set 2 produces in JobsTest.
        assertEquals(List.of("red", "blue", "yellow"), TeamColorUtil.firstColors(3).stream().map(TeamColorUtil.TeamColor::id).toList());
    }

    @Test
    void autoColoursUseThePaletteThenStayApart() {
        Host.fresh();
        ModConfig config = ModConfigManager.get();
        Set<String> seen = new HashSet<>();
        // Each colour is stored under its UUID before the next call, so the generator sees every
        // earlier pick. With an empty store the first pick is #FF5555, by the seventeenth none of
        // these three palette colours may come up again, and no two of the twenty may match.
        for (int i = 0; i < 20; i++) {
            UUID uuid = new UUID(7, i);
            String colour = RandomColorGenerator.generate(uuid, config);
            if (i == 0) {
                assertEquals("#FF5555", colour);
            }
            if (i == 16) {
                assertFalse(List.of("#FF5555", "#55FF55", "#5555FF").contains(colour), colour);
            }
            assertFalse(seen.contains(colour), colour);
            seen.add(colour);
            AutoColorStore.set(uuid, colour);
        }
        // With duplicates allowed, the same UUID gives the same colour on two calls even though
        // the first result was never stored, and that colour is not #FF5555 although it is already
        // taken.
        config.allowDuplicateColors = true;
        String duplicateAllowed = RandomColorGenerator.generate(new UUID(7, 99), config);
        assertEquals(duplicateAllowed, RandomColorGenerator.generate(new UUID(7, 99), config));
        assertNotEquals("#FF5555", duplicateAllowed);
    }

    @Test
    void preferTeamColorPutsTheScoreboardTeamFirst() {
        alexAndSteve();
        run("team Alex gold");
        assertLine(run("as Alex /lc set blue"), "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#5555FF>■ <white>Alex");
        // Alex is in team gold but holds a custom blue; only once preferTeamColor is on does his
        // entry turn #FFAA00, while Steve, in no team, keeps the blue he sets. Running symbol show
        // just makes the server resend Alex's entry.
        ModConfigManager.get().preferTeamColor = true;
        assertLine(run("as Alex /lc symbol show"), "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#FFAA00>■ <white>Alex");
        assertLine(run("as Steve /lc set blue"), "[Alex] tab [UPDATE_DISPLAY_NAME] Steve = <#5555FF>■ <white>Steve");
    }
}
