// Stand-in for the Minecraft dedicated server: starts the mod as Fabric Loader would, then reads
// console lines from standard input, one action a line, and prints one line for each packet or
// message that reaches a client, naming the receiver. See README.md for the actions.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.StandinLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.waypoints.Waypoint;

public final class Main {
    private static MinecraftServer server;
    private static List<String> captured;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            handle(line);
        }
    }

    /**
     * Initializes the mod's "main" entrypoints (once a JVM), then builds a new server with no
     * players, which registers the commands.
     */
    public static void start() {
        if (server == null) {
            StandinLoader.initializeMods();
        }
        server = new MinecraftServer();
    }

    public static void print(String line) {
        System.out.println(line);
        if (captured != null) {
            captured.add(line);
        }
    }

    public static String nameOf(UUID uuid) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        return player == null ? uuid.toString() : player.getScoreboardName();
    }

    /** Runs one console line, then the queued server tasks; returns the lines printed meanwhile. */
    public static List<String> handle(String line) {
        captured = new ArrayList<>();
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 ? rest.trim() : "en_us");
                case "op" -> server.ops.add(player(words[1]).getScoreboardName());
                case "team" -> joinTeam(player(words[1]), ChatFormatting.valueOf(rest.trim().toUpperCase(Locale.ROOT)));
                case "as" -> run(source(player(words[1])), rest);
                case "click" -> player(words[1]).connection.handleContainerClick(new ServerboundContainerClickPacket(Integer.parseInt(rest.trim())));
                case "suggest" -> suggest(player(words[1]), rest);
                default -> run(new CommandSourceStack(server, null, 4), line.trim());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("[console] cannot do \"" + line.trim() + "\": " + e.getMessage());
        }
        server.runTasks();
        List<String> lines = captured;
        captured = null;
        return lines;
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(server, player, server.ops.contains(player.getScoreboardName()) ? 2 : 0);
    }

    /**
     * Adds the player, sends the tab-list entries both ways, tracks a locator waypoint between the
     * new player and each other one, then fires the join event.
     */
    private static void join(String name, String language) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        ServerPlayer joined = new ServerPlayer(server, name, language, new BlockPos(players.size() * 16, 64, 0));
        players.add(joined);
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.allOf(ClientboundPlayerInfoUpdatePacket.Action.class);
        for (ServerPlayer player : players) {
            player.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, List.of(joined)));
        }
        joined.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, players));
        for (ServerPlayer other : players) {
            if (other != joined) {
                joined.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(other.getUUID(), new Waypoint.Icon(), other.blockPosition()));
                other.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(joined.getUUID(), new Waypoint.Icon(), joined.blockPosition()));
            }
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(joined.connection, null, server);
    }

    /** What /team add, /team modify color and /team join do: a plain team named after its colour. */
    private static void joinTeam(ServerPlayer player, ChatFormatting colour) {
        Scoreboard scoreboard = server.getScoreboard();
        String name = colour.name().toLowerCase(Locale.ROOT);
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
        }
        team.setColor(colour);
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
    }

    private static void run(CommandSourceStack source, String command) {
        try {
            server.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static void suggest(ServerPlayer player, String partial) {
        List<Suggestions.Suggestion> suggestions = server.dispatcher.getCompletionSuggestions(
                partial.startsWith("/") ? partial.substring(1) : partial, source(player));
        player.connection.getConnection().print("suggestions: " + suggestions.stream().map(Suggestions.Suggestion::text).collect(Collectors.joining(", ")));
    }
}
