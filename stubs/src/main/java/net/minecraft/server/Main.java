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
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

    /** A line that reaches a client from any thread but the server's is marked so. */
    public static void print(String line) {
        if (server != null && !server.isSameThread()) {
            line += " (off the server thread)";
        }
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
                case "click" -> click(player(words[1]), new ServerboundContainerClickPacket(Integer.parseInt(rest.trim())));
                case "attribute" -> setAttribute(player(words[1]), rest.trim().split(" "));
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
                retrack(other, joined, false);
                retrack(joined, other, false);
            }
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(joined.connection, null, server);
    }

    /** A click arrives on a network thread, as a client's does; the game hands it to the server thread. */
    private static void click(ServerPlayer player, ServerboundContainerClickPacket packet) {
        Thread network = new Thread(() -> {
            try {
                player.connection.handleContainerClick(packet);
            } catch (RunningOnDifferentThreadException handedOver) {
            }
        }, "Netty Server IO");
        network.start();
        try {
            network.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What /attribute ... base set does to a waypoint range; the game then starts or stops each tracking it changes. */
    private static void setAttribute(ServerPlayer player, String[] attributeAndValue) {
        Holder<Attribute> attribute = switch (attributeAndValue[0]) {
            case "waypoint_transmit_range" -> Attributes.WAYPOINT_TRANSMIT_RANGE;
            case "waypoint_receive_range" -> Attributes.WAYPOINT_RECEIVE_RANGE;
            default -> throw new IllegalArgumentException("unknown attribute " + attributeAndValue[0]);
        };
        List<Runnable> retracks = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player) {
                boolean sent = reaches(player, other);
                boolean received = reaches(other, player);
                retracks.add(() -> {
                    retrack(player, other, sent);
                    retrack(other, player, received);
                });
            }
        }
        player.setAttributeBaseValue(attribute, Double.parseDouble(attributeAndValue[1]));
        retracks.forEach(Runnable::run);
    }

    /** A receiver tracks a source's waypoint within the smaller of the source's and the receiver's ranges. */
    private static boolean reaches(ServerPlayer source, ServerPlayer receiver) {
        return source.distanceTo(receiver) <= Math.min(source.getAttributeValue(Attributes.WAYPOINT_TRANSMIT_RANGE),
                receiver.getAttributeValue(Attributes.WAYPOINT_RECEIVE_RANGE));
    }

    /** Tells the receiver to start or stop tracking the source's waypoint where that differs from whether it tracked it. */
    private static void retrack(ServerPlayer source, ServerPlayer receiver, boolean tracked) {
        if (reaches(source, receiver) != tracked) {
            receiver.connection.send(tracked ? ClientboundTrackedWaypointPacket.removeWaypoint(source.getUUID())
                    : ClientboundTrackedWaypointPacket.addWaypointPosition(source.getUUID(), new Waypoint.Icon(), source.blockPosition()));
        }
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
