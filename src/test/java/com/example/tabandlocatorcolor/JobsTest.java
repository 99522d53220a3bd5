/*
 * Exercises each player-facing job end to end by typing lines at the server console through
 * Host.run and matching the printed lines. Each printed line starts with its receiver in brackets:
 * a player name, console or all. Tab lines show a player-list update's actions and each entry's
 * rewritten display name as <colour>text runs. Most tests start from alexAndSteve(): Alex joins
 * first and gets #FF5555, Steve joins second and gets #55FF55, and Alex is an op. Settings are
 * changed through fields of the live ModConfig, after which a command such as /lc symbol show
 * makes the server resend the entry.
 */
package com.example.tabandlocatorcolor;

import static com.example.tabandlocatorcolor.Host.alexAndSteve;
import static com.example.tabandlocatorcolor.Host.assertLine;
import static com.example.tabandlocatorcolor.Host.assertNoLine;
import static com.example.tabandlocatorcolor.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.gui.ShadeGenerator;
import com.example.tabandlocatorcolor.mixin.PlayerListS2CPacketAccessor;
import com.example.tabandlocatorcolor.network.PlayerListPacketRewriter;

import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** One test a job, typed at the stand-in server's console as a player or an op would. */
class JobsTest {
    /**
     * Start of Alex's tab update for Steve's entry, the line most checks look for.
     */
    private static final String STEVE_TAB = "[Alex] tab [UPDATE_DISPLAY_NAME] Steve = ";

    @Test
    void startWritesItsFilesAndRegistersTheCommands() {
        Host.fresh();
        // fresh() alone must create all seven files, an English language file among them.
        for (String file : List.of("config.json", "players.json", "auto_colors.json", "statuses.json",
                "team_mode.json", "symbol_visibility.json", "lang/en_us.json")) {
            assertTrue(Files.exists(Host.DIR.resolve(file)), file);
        }
        // The saved config carries keys starting with // whose values describe the fields.
        assertTrue(Host.read("config.json").contains("\"//preferTeamColor\": \"Use scoreboard team color"));
        // All three root names are offered for a bare slash.
        assertLine(run("join Alex", "suggest Alex /"), "[Alex] suggestions: locatorcolor, lc, talc");
    }

    @Test
    void joiningPlayersGetDistinctColoursInEveryTabList() {
        List<String> out = alexAndSteve();
        // Steve's join packet carries both players, while Alex only gets Steve added. Each entry
        // shows the symbol in the player's colour and the name in white, the SYMBOL mode that the
        // saved config starts with.
        assertLine(out, "[Steve] tab [ADD_PLAYER, UPDATE_LISTED, UPDATE_DISPLAY_NAME] Alex = <#FF5555>■ <white>Alex; Steve = <#55FF55>■ <white>Steve");
        assertLine(out, "[Alex] tab [ADD_PLAYER, UPDATE_LISTED, UPDATE_DISPLAY_NAME] Steve = <#55FF55>■ <white>Steve");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#FF5555>■ <white>Alex");
    }

    @Test
    void tabDisplayFollowsModeSymbolAndStatus() {
        alexAndSteve();
        ModConfig config = ModConfigManager.get();
        // NAME colours the name and drops the symbol. BOTH colours both, and with the default
        // display the status follows the name in its own colour.
        config.tabColorMode = "NAME";
        assertLine(run("as Steve /lc symbol show"), STEVE_TAB + "<#55FF55>Steve");
        config.tabColorMode = "BOTH";
        assertLine(run("as Steve /lc status afk"), STEVE_TAB + "<#55FF55>■ <#55FF55>Steve <#FF5555>[AFK]");
        // With SYMBOL and PREFIX, a hidden symbol leaves just the status before a white name.
        // Turning statuses off brings back the plain symbol form, and turning the mod off leaves
        // the entry unrewritten, printed as (profile name).
        config.tabColorMode = "SYMBOL";
        config.status.displayMode = "PREFIX";
        assertLine(run("as Steve /lc symbol hide"), STEVE_TAB + "<#FF5555>[AFK] <white>Steve");
        config.status.enabled = false;
        assertLine(run("as Steve /lc symbol show"), STEVE_TAB + "<#55FF55>■ <white>Steve");
        config.enabled = false;
        assertLine(run("as Steve /lc symbol show"), STEVE_TAB + "(profile name)");
    }

    @Test
    void aDisplayNameWithTheSameTextStillGetsTheColour() {
        Host.fresh();
        ModConfigManager.get().tabColorMode = "NAME";
        MinecraftServer server = new MinecraftServer();
        ServerPlayer alex = new ServerPlayer(server, "Alex", "en_us", new BlockPos(0, 64, 0));
        server.getPlayerList().getPlayers().add(alex);
        // The packet is built by hand and its entries are replaced through the accessor, so the
        // entry already has a display name equal to the player's name; rewrite still colours it.
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME), List.of(alex));
        ((PlayerListS2CPacketAccessor) (Object) packet).tabandlocatorcolor$setEntries(List.of(new ClientboundPlayerInfoUpdatePacket.Entry(
                alex.getUUID(), alex.getGameProfile(), true, 0, "survival", Component.literal("Alex"), true, 0, null)));
        assertEquals("tab [UPDATE_DISPLAY_NAME] Alex = <#FF5555>Alex", PlayerListPacketRewriter.rewrite(alex, packet, ModConfigManager.get()).toString());
    }

    @Test
    void locatorMarkerTakesThePlayersColour() {
        // Joining makes Alex track Steve's locator marker in Steve's colour at his position. A
        // colour change untracks and then tracks again, in that order. Once Steve's transmit range
        // is 0 he is untracked, and later colour changes send no waypoint lines.
        assertLine(alexAndSteve(), "[Alex] waypoint track Steve colour #55FF55 at (16, 64, 0)");
        List<String> out = run("as Steve /lc set gold");
        assertEquals(List.of("[Alex] waypoint untrack Steve", "[Alex] waypoint track Steve colour #FFAA00 at (16, 64, 0)"),
                out.stream().filter(l -> l.contains("waypoint")).toList());
        assertLine(run("attribute Steve waypoint_transmit_range 0"), "[Alex] waypoint untrack Steve");
        assertNoLine(run("as Steve /lc set red"), "waypoint");
    }

    @Test
    void setColoursOneselfOrAsAnOpAnotherPlayer() {
        alexAndSteve();
        // The colour word is trimmed and read without regard to case, and an op may name another
        // player, matched here regardless of case.
        List<String> out = run("as Steve /lc set Red ");
        assertLine(out, STEVE_TAB + "<#FF5555>■ <white>Steve");
        assertLine(out, "[Steve] feedback: Color set to #FF5555.");
        out = run("as Alex /lc set steve #12ab34");
        assertLine(out, STEVE_TAB + "<#12AB34>■ <white>Steve");
        assertLine(out, "[Alex] feedback: Color set to #12AB34.");
        // Both a non-op naming a player and an op naming nobody online get the invalid-colour
        // failure, not a permission or unknown-player message.
        assertLine(run("as Steve /lc set Alex blue"), "[Steve] failure: Invalid color. Use a color name or #RRGGBB.");
        assertLine(run("as Alex /lc set Nobody red"), "[Alex] failure: Invalid color. Use a color name or #RRGGBB.");
        // Setting from the console is refused even with a player named.
        assertLine(run("lc set Steve red"), "[console] failure: A player is required to run this command here");
        // Custom colours are saved to players.json as upper-case hex.
        assertTrue(Host.read("players.json").contains("\"#12AB34\""));
    }

    @Test
    void resetReturnsToTheAutomaticColour() {
        alexAndSteve();
        // reset drops the custom colour and restores the automatic one from join, #55FF55 for
        // Steve; the console may reset another player by name.
        run("as Steve /lc set red", "as Alex /lc set aqua");
        List<String> out = run("as Steve /lc reset");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[Steve] feedback: Color reset to automatic.");
        out = run("lc reset Alex");
        assertLine(out, "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#FF5555>■ <white>Alex");
        assertLine(out, "[console] feedback: Color reset to automatic.");
    }

    @Test
    void currentTellsTheEffectiveColourAndWhetherItIsCustom() {
        alexAndSteve();
        // current tells whether the colour is custom or automatic. An op asking about another
        // player gets that name before the answer, but the console does not.
        assertLine(run("as Steve /lc current"), "[Steve] feedback: Current color: #55FF55 (automatic)");
        run("as Steve /lc set yellow");
        assertLine(run("as Alex /lc current Steve"), "[Alex] feedback: Steve: Current color: #FFFF55 (custom)");
        assertLine(run("lc current Steve"), "[console] feedback: Current color: #FFFF55 (custom)");
    }

    @Test
    void listNamesTheColours() {
        alexAndSteve();
        // Team colour ids come first, then pink and purple; listing from the console is refused.
        assertLine(run("as Steve /lc list"), "[Steve] feedback: Available colors: black, dark_blue, dark_green, dark_aqua, "
                + "dark_red, dark_purple, gold, gray, dark_gray, blue, green, aqua, red, light_purple, yellow, white, pink, purple");
        assertLine(run("lc list"), "[console] failure: A player is required to run this command here");
    }

    @Test
    void symbolIsHiddenAndShown() {
        alexAndSteve();
        // Hiding keeps the white name with no symbol. After showing again the file is {}, so shown
        // players are not kept in it.
        List<String> out = run("as Steve /lc symbol hide");
        assertLine(out, STEVE_TAB + "<white>Steve");
        assertLine(out, "[Steve] feedback: Symbol hidden for Steve.");
        out = run("as Alex /lc symbol Steve show");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[Alex] feedback: Symbol shown for Steve.");
        assertEquals("{}", Host.read("symbol_visibility.json"));
    }

    @Test
    void statusIsSetListedClearedAndSetForOthers() {
        alexAndSteve();
        // Built-in statuses carry display text and their own colours (working #55FFFF, streaming
        // #55FF55). list gives id=text pairs in config order, and an unknown id fails.
        List<String> out = run("as Steve /lc status working");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve <#55FFFF>[Working]");
        assertLine(out, "[Steve] feedback: Status set to Working.");
        assertLine(run("as Steve /lc status list"), "[Steve] feedback: Statuses: afk=AFK, working=Working, streaming=Streaming");
        out = run("as Steve /lc status clear");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[Steve] feedback: Status cleared.");
        assertLine(run("as Alex /lc status Steve streaming"), STEVE_TAB + "<#55FF55>■ <white>Steve <#55FF55>[Streaming]");
        out = run("lc status Steve clear");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[console] feedback: Status cleared.");
        assertLine(run("as Steve /lc status busy"), "[Steve] failure: Unknown status: busy");
    }

    @Test
    void teamModeSnapsColoursSplitsAndEnds() {
        alexAndSteve();
        run("as Alex /lc set #12AB34");
        // Turning team mode on puts each player in a talc_ team named after the nearest team
        // colour. Alex's #12AB34 goes to dark_green and Steve's automatic #55FF55 to green, and
        // Alex's tab colour becomes the team's #00AA00.
        List<String> out = run("lc team true");
        assertLine(out, "[all] team talc_dark_green colour DARK_GREEN prefix \"§2\" suffix \"§r\" members [Alex]");
        assertLine(out, "[all] team talc_green colour GREEN prefix \"§a\" suffix \"§r\" members [Steve]");
        assertLine(out, "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#00AA00>■ <white>Alex");
        assertLine(out, "[console] feedback: Team mode enabled.");
        // team set 2 regroups the players into talc_red and talc_blue; the test fixes only that
        // two team lines appear, not who lands where.
        out = run("as Alex /lc team set 2");
        assertLine(out, "[Alex] feedback: Players split into 2 teams.");
        assertEquals(2, out.stream().filter(l -> l.matches("\\[all] team talc_(red|blue) .* members \\[(Alex|Steve)]")).count());
        // Ending team mode removes the teams, and Alex's custom #12AB34 comes back.
        out = run("lc team false");
        assertLine(out, "[all] team talc_red removed");
        assertLine(out, "[Steve] tab [UPDATE_DISPLAY_NAME] Alex = <#12AB34>■ <white>Alex");
        assertLine(out, "[console] feedback: Team mode disabled.");
        // The team count argument has a maximum of 16.
        assertLine(run("lc team set 17"), "[console] failure: Integer must not be more than 16, found 17");
    }

    @Test
    void reloadReadsEditedFiles() {
        alexAndSteve();
        // The files are edited on disk while the server runs; only reload makes the new mode and
        // auto colour take effect.
        Host.write("config.json", Host.read("config.json").replace("\"tabColorMode\": \"SYMBOL\"", "\"tabColorMode\": \"NAME\""));
        Host.write("auto_colors.json", "{\"" + Host.uuid("Steve") + "\": \"#ABCDEF\"}");
        List<String> out = run("as Alex /lc reload");
        assertLine(out, STEVE_TAB + "<#ABCDEF>Steve");
        assertLine(out, "[Alex] feedback: TabAndLocatorColor reloaded.");
        // reload is hidden from non-ops but open to the console.
        assertLine(run("as Steve /lc reload"), "[Steve] failure: Unknown or incomplete command: lc reload");
        assertLine(run("lc reload"), "[console] feedback: TabAndLocatorColor reloaded.");
    }

    @Test
    void menusSetStatusAndColour() {
        alexAndSteve();
        // The colour menu is a 3-row chest, with red wool in slot 14 and a lever for the AFK
        // status in slot 18.
        List<String> out = run("as Steve /lc gui");
        assertLine(out, "[Steve] menu open generic_9x3 \"Choose a color\"");
        assertLine(out, "[Steve]   slot 14: red_wool name=Red");
        assertLine(out, "[Steve]   slot 18: lever name=<#FF5555>AFK lore=[Not selected, Click to select]");
        // Clicking the status slot sets AFK and redraws the slot as a selected torch, and no 'off
        // the server thread' line may appear; a second click clears it.
        out = run("click Steve 18");
        assertNoLine(out, "off the server thread");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve <#FF5555>[AFK]");
        assertLine(out, "[Steve]   slot 18: redstone_torch name=<#FF5555>AFK lore=[Selected, Click to clear]");
        assertLine(run("click Steve 18"), "[Steve] message: Status cleared.");
        // A wool slot opens a 6-row shades menu, and slot 45 there returns to the colour menu.
        assertLine(run("click Steve 14"), "[Steve] menu open generic_9x6 \"Shades of Red\"");
        assertLine(run("click Steve 45"), "[Steve] menu open generic_9x3 \"Choose a color\"");
        run("click Steve 14");
        // The expected colour comes from ShadeGenerator itself, so slot 3 must apply the shade at
        // index 3 for red; choosing a shade closes the menu.
        String shade = ShadeGenerator.generateShades("red").get(3);
        out = run("click Steve 3");
        assertLine(out, STEVE_TAB + "<" + shade + ">■ <white>Steve");
        assertLine(out, "[Steve] menu closed");
        // In the menu reached from slot 0, slot 49 only closes it and slot 53 resets to the
        // automatic colour.
        run("as Steve /lc gui", "click Steve 0");
        assertEquals(List.of("[Steve] menu closed"), run("click Steve 49"));
        run("as Steve /lc gui", "click Steve 0");
        out = run("click Steve 53");
        assertLine(out, STEVE_TAB + "<#55FF55>■ <white>Steve");
        assertLine(out, "[Steve] message: Color reset to automatic.");
        // In team mode, an op picking a colour for Steve through the menu also moves Steve to the
        // matching talc_ team.
        run("lc team true", "as Alex /lc gui Steve");
        out = run("click Alex 11");
        assertLine(out, "[all] team talc_blue colour BLUE prefix \"§9\" suffix \"§r\" members [Steve]");
        assertLine(out, "[Alex] message: Color set to #5555FF.");
        assertLine(out, "[Alex] menu closed");
    }

    @Test
    void suggestionsOfferColoursPlayersAndStatuses() {
        alexAndSteve();
        // A non-op is offered only the branches open to them.
        assertLine(run("suggest Steve /lc "), "[Steve] suggestions: gui, set, symbol, status, reset, current, list");
        // dark_red is offered for re, so matching is not only at the start of the whole id, yet
        // green is not offered.
        assertLine(run("suggest Alex /lc set Steve re"), "[Alex] suggestions: dark_red, red");
        assertLine(run("suggest Alex /lc set st"), "[Alex] suggestions: Steve");
        // Player names are suggested only to an op, so Steve gets an empty list.
        assertLine(run("suggest Steve /lc set st"), "[Steve] suggestions: ");
        // Status suggestions list the subcommands, then the status ids, then players.
        assertLine(run("suggest Alex /lc status "), "[Alex] suggestions: clear, list, afk, working, streaming, Alex, Steve");
        assertLine(run("suggest Alex /lc status Steve w"), "[Alex] suggestions: working");
    }

    @Test
    void privilegedBranchesNeedAnOpOrTheConsole() {
        alexAndSteve();
        // Each branch naming another player, and team, is hidden from a non-op, so the dispatcher
        // reports it as unknown rather than as a permission error.
        for (String command : List.of("reset Alex", "current Alex", "gui Alex", "symbol Alex hide", "status Alex afk", "team true")) {
            assertLine(run("as Steve /lc " + command), "[Steve] failure: Unknown or incomplete command: lc " + command);
        }
        assertLine(run("as Alex /lc symbol Steve hide"), "[Alex] feedback: Symbol hidden for Steve.");
        assertLine(run("lc symbol Steve show"), "[console] feedback: Symbol shown for Steve.");
        // allowNonOpCommands opens those branches to non-ops at runtime.
        ModConfigManager.get().allowNonOpCommands = true;
        assertLine(run("as Steve /lc current Alex"), "[Steve] feedback: Alex: Current color: #FF5555 (automatic)");
    }

    @Test
    void aliasesRunTheSameCommands() {
        alexAndSteve();
        // All three root names reach the same commands and the same stored colour.
        assertLine(run("as Steve /locatorcolor set green"), "[Steve] feedback: Color set to #55FF55.");
        assertLine(run("as Steve /talc current"), "[Steve] feedback: Current color: #55FF55 (custom)");
    }
}
