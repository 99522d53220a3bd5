/*
 * Builds one Brigadier command tree and registers it under three root names, so every alias
 * accepts the same subcommands for marker colours, symbol visibility, statuses, team mode, the GUI
 * and reloading. Most branches follow the same path: resolve the target (the executing player, or
 * an online player named in the arguments), write the change into one of the static stores, call
 * ColorRefreshUtil.refreshAll so the new data is pushed out, then send feedback through Lang.
 * Branches that act on other players, and the whole team and reload branches, are gated by
 * isPrivilegedSource. Team-mode helpers switch TeamModeStore off while they rebuild overrides and
 * scoreboard teams, and switch it back on only after every online player has been handled.
 */
package com.example.tabandlocatorcolor.command;

import com.example.tabandlocatorcolor.color.AutoColorStore;
import com.example.tabandlocatorcolor.color.ColorParser;
import com.example.tabandlocatorcolor.color.PlayerColorStore;
import com.example.tabandlocatorcolor.color.PlayerMarkerColorManager;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.PlayerSymbolVisibilityStore;
import com.example.tabandlocatorcolor.color.TeamColorUtil;
import com.example.tabandlocatorcolor.color.TeamModeStore;
import com.example.tabandlocatorcolor.color.TeamScoreboardUtil;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.gui.LocatorColorGui;
import com.example.tabandlocatorcolor.lang.Lang;
import com.example.tabandlocatorcolor.network.ColorRefreshUtil;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Holds only static members and has a private constructor, so it is never instantiated; register
 * is the single entry point.
 */
public final class LocatorColorCommand {
    private LocatorColorCommand() {
    }

    /**
     * Must be called during mod initialisation so the callback is in place before the server fires
     * command registration.
     */
    public static void register() {
        // createRoot is called once per alias, so each root name gets its own freshly built tree
        // rather than a redirect to a shared node.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(createRoot("locatorcolor"));
            dispatcher.register(createRoot("lc"));
            dispatcher.register(createRoot("talc"));
        });
    }

    /**
     * Every subcommand below is attached to the literal named rootName; requires predicates hide
     * privileged branches from sources that fail isPrivilegedSource, both in suggestions and in
     * execution.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createRoot(String rootName) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(rootName)
                .then(Commands.literal("gui")
                        .executes(context -> {
                            // getPlayerOrException throws a CommandSyntaxException for non-player
                            // sources, so the bare gui form only works for an in-game player.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            LocatorColorGui.openBaseMenu(player);
                            return 1;
                        })
                        .then(Commands.argument("player", StringArgumentType.word())
                                .requires(LocatorColorCommand::isPrivilegedSource)
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource().getServer()), builder))
                                .executes(context -> {
                                    // The executor must still be a player, because the menu opens
                                    // on the executor's screen while showing the target's
                                    // settings.
                                    ServerPlayer executor = context.getSource().getPlayerOrException();
                                    ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "player"));
                                    if (target == null) {
                                        context.getSource().sendFailure(Component.literal("Player not found."));
                                        return 0;
                                    }
                                    LocatorColorGui.openBaseMenu(executor, target);
                                    return 1;
                                })))
                .then(Commands.literal("team")
                        .requires(LocatorColorCommand::isPrivilegedSource)
                .then(Commands.literal("true")
                        .executes(context -> {
                            enableTeamMode(context.getSource().getServer());
                            // Passing true as the second argument lets the server broadcast this
                            // feedback to other operators, unlike the other branches which pass
                            // false.
                            context.getSource().sendSuccess(() -> Lang.text(getFeedbackPlayer(context.getSource()), "message.tabandlocatorcolor.team_enabled"), true);
                            return 1;
                        }))
                .then(Commands.literal("false")
                        .executes(context -> {
                            disableTeamMode(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Lang.text(getFeedbackPlayer(context.getSource()), "message.tabandlocatorcolor.team_disabled"), true);
                            return 1;
                        }))
                .then(Commands.literal("set")
                        .then(Commands.argument("teams", IntegerArgumentType.integer(1, 16))
                                .executes(context -> {
                                    int requested = IntegerArgumentType.getInteger(context, "teams");
                                    int applied = setRandomTeams(context.getSource().getServer(), requested);
                                    context.getSource().sendSuccess(() -> Lang.text(getFeedbackPlayer(context.getSource()), "message.tabandlocatorcolor.team_set", applied), true);
                                    return 1;
                                }))))
                .then(Commands.literal("set")
                        .then(Commands.argument("args", StringArgumentType.greedyString())
                                .suggests(LocatorColorCommand::setArgumentsSuggestions)
                                .executes(context -> setColorArguments(context.getSource(), StringArgumentType.getString(context, "args")))))
                .then(Commands.literal("symbol")
                        .then(Commands.literal("show")
                                .executes(context -> {
                                    // Both show and hide without a name act on the executing
                                    // player, who also picks the feedback language.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    return setSymbol(context.getSource(), player, player, false);
                                }))
                        .then(Commands.literal("hide")
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    return setSymbol(context.getSource(), player, player, true);
                                }))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .requires(LocatorColorCommand::isPrivilegedSource)
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource().getServer()), builder))
                                .then(Commands.literal("show")
                                        .executes(context -> {
                                            // The same not-found check repeats in each branch that
                                            // takes a player name, and returns 0 so the command
                                            // counts as failed.
                                            ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "player"));
                                            if (target == null) {
                                                context.getSource().sendFailure(Component.literal("Player not found."));
                                                return 0;
                                            }
                                            return setSymbol(context.getSource(), getFeedbackPlayer(context.getSource()), target, false);
                                        }))
                                .then(Commands.literal("hide")
                                        .executes(context -> {
                                            ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "player"));
                                            if (target == null) {
                                                context.getSource().sendFailure(Component.literal("Player not found."));
                                                return 0;
                                            }
                                            return setSymbol(context.getSource(), getFeedbackPlayer(context.getSource()), target, true);
                                        }))))
                .then(Commands.literal("status")
                        .then(Commands.literal("clear")
                                .executes(context -> {
                                    // status clear without a name removes the executor's own
                                    // status.
                                    ServerPlayer executor = context.getSource().getPlayerOrException();
                                    return clearStatus(context.getSource(), executor, executor);
                                }))
                        .then(Commands.literal("list")
                                .executes(context -> {
                                    ServerPlayer executor = context.getSource().getPlayerOrException();
                                    StringJoiner joiner = new StringJoiner(", ");
                                    ModConfig config = ModConfigManager.get();
                                    // A config with no status section or no status map yields an
                                    // empty list rather than an error.
                                    if (config.status != null && config.status.statuses != null) {
                                        for (Map.Entry<String, ModConfig.StatusEntry> entry : config.status.statuses.entrySet()) {
                                            // Each entry is shown as its id followed by the name
                                            // Lang gives it for the executor, e.g. an id with a
                                            // localised label becomes "id=label".
                                            joiner.add(entry.getKey() + "=" + Lang.statusText(executor, entry.getKey(), entry.getValue()));
                                        }
                                    }
                                    context.getSource().sendSuccess(() -> Lang.text(executor, "message.tabandlocatorcolor.status_list", joiner.toString()), false);
                                    return 1;
                                }))
                        .then(Commands.argument("statusOrPlayer", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(statusOrPlayerSuggestions(context.getSource()), builder))
                                .executes(context -> {
                                    ServerPlayer executor = context.getSource().getPlayerOrException();
                                    // Runs for any source that is a player, with no privilege
                                    // check, because it only changes the executor's own status.
                                    return setStatus(context.getSource(), executor, executor, StringArgumentType.getString(context, "statusOrPlayer"));
                                })
                                .then(Commands.literal("clear")
                                        .requires(LocatorColorCommand::isPrivilegedSource)
                                        .executes(context -> {
                                            // The word is looked up as a player name only in this
                                            // privileged branch; a word that matches no online
                                            // player fails here.
                                            ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "statusOrPlayer"));
                                            if (target == null) {
                                                context.getSource().sendFailure(Component.literal("Player not found."));
                                                return 0;
                                            }
                                            return clearStatus(context.getSource(), getFeedbackPlayer(context.getSource()), target);
                                        }))
                                .then(Commands.argument("status", StringArgumentType.word())
                                        .requires(LocatorColorCommand::isPrivilegedSource)
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(statusSuggestions(), builder))
                                        .executes(context -> {
                                            ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "statusOrPlayer"));
                                            if (target == null) {
                                                context.getSource().sendFailure(Component.literal("Player not found."));
                                                return 0;
                                            }
                                            return setStatus(context.getSource(), getFeedbackPlayer(context.getSource()), target, StringArgumentType.getString(context, "status"));
                                        }))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .requires(LocatorColorCommand::isPrivilegedSource)
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource().getServer()), builder))
                                .executes(context -> {
                                    ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "player"));
                                    if (target == null) {
                                        context.getSource().sendFailure(Component.literal("Player not found."));
                                        return 0;
                                    }
                                    return resetColor(context.getSource(), getFeedbackPlayer(context.getSource()), target);
                                })
                        )
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return resetColor(context.getSource(), player, player);
                        }))
                .then(Commands.literal("current")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .requires(LocatorColorCommand::isPrivilegedSource)
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource().getServer()), builder))
                                .executes(context -> {
                                    ServerPlayer target = findPlayer(context.getSource().getServer(), StringArgumentType.getString(context, "player"));
                                    if (target == null) {
                                        context.getSource().sendFailure(Component.literal("Player not found."));
                                        return 0;
                                    }
                                    return showCurrentColor(context.getSource(), getFeedbackPlayer(context.getSource()), target);
                                })
                        )
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return showCurrentColor(context.getSource(), player, player);
                        }))
                .then(Commands.literal("list")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            StringJoiner joiner = new StringJoiner(", ");
                            // Only named colours are listed; hex values are accepted by set but
                            // not shown here.
                            for (String name : ColorParser.getNamedColors()) {
                                joiner.add(name);
                            }
                            context.getSource().sendSuccess(() -> Lang.text(player, "message.tabandlocatorcolor.list", joiner.toString()), false);
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .requires(LocatorColorCommand::isPrivilegedSource)
                        .executes(context -> {
                            // Config and stores are reloaded before team colours are reapplied and
                            // players refreshed, so both of those steps read the new data. The
                            // player, null for the console, only picks the feedback's language.
                            ServerPlayer player = getFeedbackPlayer(context.getSource());
                            ModConfigManager.reload();
                            PlayerColorStore.load();
                            AutoColorStore.load();
                            PlayerStatusStore.load();
                            PlayerSymbolVisibilityStore.load();
                            TeamModeStore.load();
                            Lang.load();
                            MinecraftServer server = context.getSource().getServer();
                            if (server != null) {
                                if (TeamModeStore.isEnabled()) {
                                    for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                                        // Overrides are stored as hex strings beginning with '#',
                                        // so substring(1) strips it before parsing base 16;
                                        // "#FF5555" becomes 0xFF5555.
                                        String hex = TeamModeStore.getOverride(online.getUUID());
                                        if (hex != null) {
                                            // Snapping to the nearest team colour again keeps the
                                            // scoreboard team in line with the reloaded override.
                                            TeamColorUtil.TeamColor color = TeamColorUtil.nearest(Integer.parseInt(hex.substring(1), 16));
                                            TeamScoreboardUtil.apply(online, color);
                                        }
                                    }
                                }
                                // The refresh loop runs whether or not team mode is enabled, so
                                // reloaded colours, statuses and symbol settings reach every
                                // online player.
                                for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                                    ColorRefreshUtil.refreshAll(server, online);
                                }
                            }
                            context.getSource().sendSuccess(() -> Lang.text(player, "message.tabandlocatorcolor.reload"), false);
                            return 1;
                        }));

        return root;
    }

    /**
     * Reports the colour the player actually shows, which may come from a custom setting or the
     * automatic one; the custom and auto messages differ only in wording.
     */
    private static int showCurrentColor(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target) {
        int effectiveRgb = PlayerMarkerColorManager.getEffectiveRgb(target);
        // %06X pads to six upper-case hex digits, so 0xFF becomes "#0000FF" and 0x55FF55 becomes
        // "#55FF55".
        String hex = String.format("#%06X", effectiveRgb);
        // A stored entry in PlayerColorStore is what makes the colour count as custom; without one
        // the effective colour is the automatic one.
        boolean isCustom = PlayerColorStore.get(target.getUUID()) != null;
        // A null feedback player means a console source, so the target's language is used instead.
        ServerPlayer messagePlayer = feedbackPlayer == null ? target : feedbackPlayer;
        // When someone else's colour is queried, the target's name is prefixed so the reader knows
        // whose colour it is.
        if (feedbackPlayer != null && feedbackPlayer != target) {
            source.sendSuccess(() -> Component.literal(target.getName().getString() + ": ")
                    .append(Lang.text(messagePlayer, isCustom ? "message.tabandlocatorcolor.current_custom" : "message.tabandlocatorcolor.current_auto", hex)), false);
        } else {
            source.sendSuccess(() -> Lang.text(messagePlayer, isCustom ? "message.tabandlocatorcolor.current_custom" : "message.tabandlocatorcolor.current_auto", hex), false);
        }
        return 1;
    }

    /**
     * Decides whether the greedy argument starts with a player name; only privileged sources can
     * aim set at another player.
     */
    private static int setColorArguments(CommandSourceStack source, String rawArgs) throws CommandSyntaxException {
        String args = rawArgs == null ? "" : rawArgs.trim();
        // The executing player is resolved before anything else, so this command needs a player
        // source in every branch.
        ServerPlayer executor = source.getPlayerOrException();
        if (isPrivilegedSource(source)) {
            int split = firstWhitespaceIndex(args);
            // args is already trimmed, so split > 0 and split < length - 1 guarantee a non-empty
            // first word and a non-empty remainder; "Steve red" gives split 5, player "Steve",
            // colour "red".
            if (split > 0 && split < args.length() - 1) {
                String maybePlayer = args.substring(0, split).trim();
                String maybeColor = args.substring(split + 1).trim();
                ServerPlayer target = findPlayer(source.getServer(), maybePlayer);
                // If the first word is not an online player, the whole string falls through below
                // and is parsed as a colour for the executor.
                if (target != null) {
                    return setColor(source, getFeedbackPlayer(source), target, maybeColor);
                }
            }
        }
        return setColor(source, executor, executor, args);
    }

    /**
     * Returns the index of the first whitespace character as Character.isWhitespace defines it, or
     * -1 when there is none, including for an empty string.
     */
    private static int firstWhitespaceIndex(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static CompletableFuture<Suggestions> setArgumentsSuggestions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String input = builder.getRemaining();
        // Both space and tab count as separators so the offset matches where setColorArguments
        // would split.
        int lastSpace = Math.max(input.lastIndexOf(' '), input.lastIndexOf('\t'));
        // Once a privileged source has typed a space, the earlier word is taken as a player name
        // and colours are offered from just after the last separator; for remaining "Steve r" the
        // offset is start plus 6.
        if (lastSpace >= 0 && isPrivilegedSource(context.getSource())) {
            return SharedSuggestionProvider.suggest(colorSuggestions(), builder.createOffset(builder.getStart() + lastSpace + 1));
        }
        // Before any space, or for unprivileged sources, colours are offered together with player
        // names where allowed, starting at the argument's start.
        return SharedSuggestionProvider.suggest(colorOrPlayerSuggestions(context.getSource()), builder);
    }

    /**
     * Returns 1 on success and 0 when the input is not a colour; the store is written only after
     * the colour parses.
     */
    private static int setColor(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target, String input) {
        MinecraftServer server = source.getServer();
        ModConfig config = ModConfigManager.get();
        // normalizeToHex returns null for anything it cannot read, which is the single failure
        // path of this method.
        String normalized = ColorParser.normalizeToHex(input.trim(), config);
        if (normalized == null) {
            source.sendFailure(Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.invalid_color"));
            return 0;
        }

        // The exact requested colour is stored even in team mode, so it is kept if team mode is
        // later switched off.
        PlayerColorStore.set(target.getUUID(), normalized);
        if (TeamModeStore.isEnabled()) {
            // In team mode the requested colour is snapped to the nearest team colour, and that
            // colour's hex becomes the player's override and scoreboard team.
            int rgb = Integer.parseInt(normalized.substring(1), 16);
            TeamColorUtil.TeamColor team = TeamColorUtil.nearest(rgb);
            TeamModeStore.setOverride(target.getUUID(), team.hex());
            TeamScoreboardUtil.apply(target, team);
        }
        // Refreshing after both stores are written means the pushed data already reflects the new
        // colour and team.
        ColorRefreshUtil.refreshAll(server, target);
        // In team mode the feedback shows the snapped team hex rather than the value the player
        // typed.
        source.sendSuccess(() -> Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.set", TeamModeStore.isEnabled() ? TeamModeStore.getOverride(target.getUUID()) : normalized), false);
        return 1;
    }

    /**
     * hidden true hides the symbol and false shows it; the target's name appears in the feedback
     * either way.
     */
    private static int setSymbol(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target, boolean hidden) {
        PlayerSymbolVisibilityStore.setHidden(target.getUUID(), hidden);
        ColorRefreshUtil.refreshAll(source.getServer(), target);
        // The message is built before sendSuccess, so the supplier only returns an existing
        // component.
        Component message = Lang.text(feedbackPlayer == null ? target : feedbackPlayer,
                hidden ? "message.tabandlocatorcolor.symbol_hidden" : "message.tabandlocatorcolor.symbol_shown",
                target.getName().getString());
        source.sendSuccess(() -> message, false);
        return 1;
    }

    private static int setStatus(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target, String statusId) {
        ModConfig config = ModConfigManager.get();
        // Only ids defined in the current config are accepted; an unknown id is echoed back in the
        // failure message and nothing is stored.
        if (config.status == null || config.status.statuses == null || !config.status.statuses.containsKey(statusId)) {
            source.sendFailure(Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.status_unknown", statusId));
            return 0;
        }

        PlayerStatusStore.set(target.getUUID(), statusId);
        ColorRefreshUtil.refreshAll(source.getServer(), target);
        ModConfig.StatusEntry entry = config.status.statuses.get(statusId);
        // The status name is localised for whoever receives the feedback, which can differ from
        // the target's language.
        String statusName = Lang.statusText(feedbackPlayer == null ? target : feedbackPlayer, statusId, entry);
        source.sendSuccess(() -> Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.status_set", statusName), false);
        return 1;
    }

    /**
     * Removes the stored status without checking that one existed, so clearing an empty status
     * still reports success.
     */
    private static int clearStatus(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target) {
        PlayerStatusStore.remove(target.getUUID());
        ColorRefreshUtil.refreshAll(source.getServer(), target);
        source.sendSuccess(() -> Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.status_clear"), false);
        return 1;
    }

    private static int resetColor(CommandSourceStack source, ServerPlayer feedbackPlayer, ServerPlayer target) {
        MinecraftServer server = source.getServer();
        // The custom colour is removed first, so the effective colour read below is the automatic
        // one the player falls back to.
        PlayerColorStore.reset(target.getUUID());
        if (TeamModeStore.isEnabled()) {
            ModConfig config = ModConfigManager.get();
            // In team mode the player is moved to the team nearest that fallback colour, keeping
            // the override consistent with the reset.
            int effectiveRgb = PlayerMarkerColorManager.getEffectiveRgb(target, config);
            TeamColorUtil.TeamColor team = TeamColorUtil.nearest(effectiveRgb);
            TeamModeStore.setOverride(target.getUUID(), team.hex());
            TeamScoreboardUtil.apply(target, team);
        }
        ColorRefreshUtil.refreshAll(server, target);
        source.sendSuccess(() -> Lang.text(feedbackPlayer == null ? target : feedbackPlayer, "message.tabandlocatorcolor.reset"), false);
        return 1;
    }

    /**
     * Team mode stays off while old overrides and mod teams are cleared and rebuilt, and is turned
     * on only after every online player has an override.
     */
    private static void enableTeamMode(MinecraftServer server) {
        TeamModeStore.setEnabled(false);
        TeamModeStore.clearAllOverrides();
        TeamScoreboardUtil.clearAllModTeams(server);
        ModConfig config = ModConfigManager.get();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each player's team is the team colour nearest to the colour they currently show,
            // computed while team mode is still off.
            int effectiveRgb = PlayerMarkerColorManager.getEffectiveRgb(player, config);
            TeamColorUtil.TeamColor team = TeamColorUtil.nearest(effectiveRgb);
            TeamModeStore.setOverride(player.getUUID(), team.hex());
            TeamScoreboardUtil.apply(player, team);
        }
        TeamModeStore.setEnabled(true);
        // Refreshing after the flag is set means every player is sent the team-mode state at once.
        refreshAllOnline(server);
    }

    /**
     * Per-player team membership is cleared before the mod's teams are removed from the server
     * scoreboard.
     */
    private static void disableTeamMode(MinecraftServer server) {
        TeamModeStore.setEnabled(false);
        TeamModeStore.clearAllOverrides();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TeamScoreboardUtil.clear(player);
        }
        TeamScoreboardUtil.clearAllModTeams(server);
        refreshAllOnline(server);
    }

    private static int setRandomTeams(MinecraftServer server, int requestedTeams) {
        // The count is clamped to between 1 and the number of team colours, so a request above the
        // palette size is lowered and the lower value is returned.
        int teamCount = Math.max(1, Math.min(requestedTeams, TeamColorUtil.TEAM_COLORS.size()));
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        // Shuffling the players makes team membership random on each call.
        Collections.shuffle(players, new Random());

        List<TeamColorUtil.TeamColor> colors = TeamColorUtil.firstColors(teamCount);
        int total = players.size();
        // Players are split as evenly as possible; 7 players in 3 teams gives base 2 and extra 1,
        // so sizes 3, 2 and 2.
        int base = teamCount == 0 ? 0 : total / teamCount;
        int extra = teamCount == 0 ? 0 : total % teamCount;

        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < teamCount; i++) {
            sizes.add(base + (i < extra ? 1 : 0));
        }
        // Shuffling the sizes makes it random which colour receives the larger teams.
        Collections.shuffle(sizes, new Random());

        TeamModeStore.setEnabled(false);
        TeamModeStore.clearAllOverrides();
        // Previous overrides and mod teams are cleared before the new teams exist, so no player
        // keeps an assignment from an earlier split.
        TeamScoreboardUtil.clearAllModTeams(server);
        for (TeamColorUtil.TeamColor color : colors) {
            // Every chosen team is created even when there are too few players to fill it, so with
            // no players online the teams still exist but stay empty.
            TeamScoreboardUtil.ensureTeam(server, color);
        }

        int cursor = 0;
        for (int i = 0; i < teamCount; i++) {
            TeamColorUtil.TeamColor color = colors.get(i);
            int teamSize = sizes.get(i);
            // The sizes add up to the player count, so the cursor walks the shuffled list exactly
            // once; the bound on cursor keeps the index in range.
            for (int j = 0; j < teamSize && cursor < players.size(); j++) {
                ServerPlayer player = players.get(cursor++);
                TeamModeStore.setOverride(player.getUUID(), color.hex());
                TeamScoreboardUtil.apply(player, color);
            }
        }

        TeamModeStore.setEnabled(true);
        refreshAllOnline(server);
        return teamCount;
    }

    /**
     * Does nothing without a server; otherwise each online player is refreshed once.
     */
    private static void refreshAllOnline(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ColorRefreshUtil.refreshAll(server, player);
        }
    }

    /**
     * allowNonOpCommands opens every privileged branch to all sources; because the config is read
     * on each check, a reload changes this without re-registering commands.
     */
    private static boolean isPrivilegedSource(CommandSourceStack source) {
        if (ModConfigManager.get().allowNonOpCommands) {
            return true;
        }
        return isAdminSource(source);
    }

    /**
     * Non-player sources count as admins, players need the gamemaster permission level, and any
     * exception during the check counts as not an admin.
     */
    private static boolean isAdminSource(CommandSourceStack source) {
        try {
            if (!source.isPlayer()) {
                return true;
            }
            return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns null instead of throwing for non-player sources; callers treat null as "use the
     * target's language".
     */
    private static ServerPlayer getFeedbackPlayer(CommandSourceStack source) {
        try {
            return source.getPlayerOrException();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Matches online players only, ignoring case, and returns the first match; a missing server or
     * name, or an offline player, gives null.
     */
    private static ServerPlayer findPlayer(MinecraftServer server, String name) {
        if (server == null || name == null) {
            return null;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Returns an empty list when there is no server, so suggestion providers never receive null.
     */
    private static Iterable<String> playerSuggestions(MinecraftServer server) {
        List<String> names = new ArrayList<>();
        if (server == null) {
            return names;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            names.add(player.getName().getString());
        }
        return names;
    }

    /**
     * Colours come first and player names follow, and names are added only for privileged sources.
     */
    private static Iterable<String> colorOrPlayerSuggestions(CommandSourceStack source) {
        List<String> suggestions = new ArrayList<>();
        for (String suggestion : colorSuggestions()) {
            suggestions.add(suggestion);
        }
        if (isPrivilegedSource(source)) {
            for (String playerName : playerSuggestions(source.getServer())) {
                suggestions.add(playerName);
            }
        }
        return suggestions;
    }

    /**
     * Mirrors colorOrPlayerSuggestions for the status word: status ids always, player names only
     * for privileged sources.
     */
    private static Iterable<String> statusOrPlayerSuggestions(CommandSourceStack source) {
        List<String> suggestions = new ArrayList<>();
        for (String status : statusSuggestions()) {
            suggestions.add(status);
        }
        if (isPrivilegedSource(source)) {
            for (String playerName : playerSuggestions(source.getServer())) {
                suggestions.add(playerName);
            }
        }
        return suggestions;
    }

    /**
     * Named colours come first, followed by a fixed set of sample hex values in #RRGGBB form.
     */
    private static Iterable<String> colorSuggestions() {
        List<String> suggestions = new ArrayList<>();
        suggestions.addAll(ColorParser.getNamedColors());
        suggestions.add("#FF5555");
        suggestions.add("#55FF55");
        suggestions.add("#5555FF");
        suggestions.add("#FFFF55");
        suggestions.add("#55FFFF");
        suggestions.add("#FF55FF");
        suggestions.add("#FFFFFF");
        suggestions.add("#000000");
        return suggestions;
    }

    /**
     * Returns the config map's keySet view directly, or an empty list when the config has no
     * status section.
     */
    private static Iterable<String> statusSuggestions() {
        ModConfig config = ModConfigManager.get();
        if (config.status == null || config.status.statuses == null) {
            return List.of();
        }
        return config.status.statuses.keySet();
    }
}
