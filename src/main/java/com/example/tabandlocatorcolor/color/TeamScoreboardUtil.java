/*
 * Puts a server player into a scoreboard team named "talc_" plus the color id, creating that team
 * on first use, and makes the team show the color. The team API is reached through reflection, so
 * applyTeamVisuals runs five strategies in turn. These cover an Optional color setter, color-like
 * setters, color fields, prefix/suffix setters and prefix/suffix fields, and each reports whether
 * it changed anything. If any did, a scoreboard notifier is called once. For the Optional setter,
 * a TeamColor value is found through a factory method or by scoring candidate constants. clear and
 * clearAllModTeams undo membership or delete teams, touching only names with the prefix, and
 * failures are logged at debug level instead of thrown.
 */
package com.example.tabandlocatorcolor.color;

import com.example.tabandlocatorcolor.TabAndLocatorColorMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * 将玩家加入以 "talc_" 开头的计分板队伍，并设置队伍颜色与前缀/后缀。
 */
public final class TeamScoreboardUtil {
    /**
     * Marks teams as belonging to this class: clear and clearAllModTeams only act on teams whose
     * names start with it, so teams created under a different prefix are never removed by them.
     */
    private static final String TEAM_PREFIX = "talc_";

    /**
     * Never instantiated; all behaviour is in static methods.
     */
    private TeamScoreboardUtil() {
    }

    /**
     * Returns silently on a null player or color, or when the player's level has no server. The
     * visuals are reapplied on every call, even when the team already exists, and failures never
     * reach the caller. For example, a color whose id is "red" puts the player into "talc_red".
     */
    public static void apply(ServerPlayer player, TeamColorUtil.TeamColor color) {
        if (player == null || color == null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        try {
            Scoreboard scoreboard = server.getScoreboard();
            String teamName = TEAM_PREFIX + color.id();

            // Get-or-create, so repeated calls with the same color reuse one team instead of
            // failing on a duplicate name.
            PlayerTeam team = scoreboard.getPlayerTeam(teamName);
            if (team == null) {
                team = scoreboard.addPlayerTeam(teamName);
            }

            applyTeamVisuals(scoreboard, team, color);

            String playerName = player.getScoreboardName();
            PlayerTeam current = scoreboard.getPlayersTeam(playerName);
            // An entry can be in only one team, so a different current team is left first. When
            // the player is already in the target team, removal is skipped and the add is simply
            // repeated.
            if (current != null && current != team) {
                scoreboard.removePlayerFromTeam(playerName, current);
            }
            scoreboard.addPlayerToTeam(playerName, team);
        } catch (Throwable t) {
            TabAndLocatorColorMod.debug("[TALC][TEAM] failed to apply team color for {}", player.getScoreboardName());
        }
    }

    /**
     * Same get-or-create and visual update as apply, but with no membership change, so a team can
     * be prepared before any player joins it.
     */
    public static void ensureTeam(MinecraftServer server, TeamColorUtil.TeamColor color) {
        if (server == null || color == null) {
            return;
        }
        try {
            Scoreboard scoreboard = server.getScoreboard();
            String teamName = TEAM_PREFIX + color.id();
            PlayerTeam team = scoreboard.getPlayerTeam(teamName);
            if (team == null) {
                team = scoreboard.addPlayerTeam(teamName);
            }
            applyTeamVisuals(scoreboard, team, color);
        } catch (Throwable t) {
            TabAndLocatorColorMod.debug("[TALC][TEAM] failed to ensure team {}", color.id());
        }
    }

    /**
     * 通过反射依次尝试多种队伍颜色与前缀/后缀的设置方式。
     */
    private static void applyTeamVisuals(Scoreboard scoreboard, PlayerTeam team, TeamColorUtil.TeamColor color) {
        if (scoreboard == null || team == null || color == null) {
            return;
        }

        ChatFormatting formatting = color.formatting();
        int rgb = color.rgb();
        boolean changed = false;

        // Boolean |= does not short-circuit, so all five strategies run even after an earlier one
        // succeeds; changed ends true if at least one reported a change.
        changed |= tryInvokeOptionalTeamColorSetter(team, color);
        changed |= tryInvokeColorSetter(team, formatting, rgb);
        changed |= trySetColorFields(team, formatting, rgb);
        changed |= tryInvokePrefixSuffixSetters(team, formatting);
        changed |= trySetPrefixSuffixFields(team, formatting);

        // The notifier runs once after all writes, not once per strategy.
        if (changed) {
            notifyTeamChanged(scoreboard, team);
        } else {
            TabAndLocatorColorMod.debug("[TALC][TEAM] no compatible team color/prefix API found for {}", team.getName());
        }
    }

    /**
     * Only instance methods declared on the team's own runtime class named setColor with a single
     * Optional parameter qualify; inherited ones are not seen by getDeclaredMethods. Returns false
     * when no TeamColor value can be resolved or when any call throws.
     */
    private static boolean tryInvokeOptionalTeamColorSetter(PlayerTeam team, TeamColorUtil.TeamColor color) {
        try {
            Object runtimeTeamColor = resolveRuntimeTeamColor(color);
            if (runtimeTeamColor == null) {
                return false;
            }

            Optional<?> optionalColor = Optional.of(runtimeTeamColor);
            boolean invoked = false;

            // Every matching overload is invoked, not just the first.
            for (Method method : team.getClass().getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                    continue;
                }
                if (!method.getName().equals("setColor")) {
                    continue;
                }
                if (method.getParameterTypes()[0] != Optional.class) {
                    continue;
                }

                method.setAccessible(true);
                method.invoke(team, optionalColor);
                invoked = true;
            }

            return invoked;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A missing TeamColor class makes Class.forName throw, which is caught and yields null. A
     * factory result is preferred. Otherwise candidates come from enum constants plus static
     * fields of the class's own type, so an enum constant can appear twice; that is harmless
     * because scoring is deterministic.
     */
    private static Object resolveRuntimeTeamColor(TeamColorUtil.TeamColor color) {
        try {
            Class<?> teamColorClass = Class.forName("net.minecraft.world.scores.TeamColor");

            Object fromFactory = resolveTeamColorByFactory(teamColorClass, color);
            if (fromFactory != null) {
                return fromFactory;
            }

            List<Object> candidates = new ArrayList<>();
            if (teamColorClass.isEnum()) {
                Object[] values = teamColorClass.getEnumConstants();
                if (values != null) {
                    for (Object value : values) {
                        candidates.add(value);
                    }
                }
            }

            for (Field field : teamColorClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !teamColorClass.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value != null) {
                        candidates.add(value);
                    }
                } catch (Throwable ignored) {
                }
            }

            // Strict > keeps the earliest candidate on a tie. bestScore > 0 rejects candidates
            // that matched nothing (score 0), and with no candidates the method returns null.
            Object best = null;
            int bestScore = Integer.MIN_VALUE;

            for (Object candidate : candidates) {
                int score = scoreTeamColorCandidate(candidate, color);
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }

            return bestScore > 0 ? best : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Considers static one-argument methods whose return type fits the TeamColor class. The
     * argument is picked by parameter type: int or Integer gets the rgb, String gets the id, and a
     * ChatFormatting-compatible type gets the formatting. The first non-null result is returned,
     * and the order follows getDeclaredMethods.
     */
    private static Object resolveTeamColorByFactory(Class<?> teamColorClass, TeamColorUtil.TeamColor color) {
        String id = color.id();
        String enumName = color.formatting().name();
        int rgb = color.rgb();

        for (Method method : teamColorClass.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                continue;
            }
            if (!teamColorClass.isAssignableFrom(method.getReturnType())) {
                continue;
            }

            Class<?> param = method.getParameterTypes()[0];
            Object argument = null;

            if (param == int.class || param == Integer.class) {
                argument = rgb;
            } else if (param == String.class) {
                argument = id;
            } else if (param.isAssignableFrom(ChatFormatting.class)) {
                argument = color.formatting();
            }

            if (argument == null) {
                continue;
            }

            try {
                method.setAccessible(true);
                Object value = method.invoke(null, argument);
                if (value != null) {
                    return value;
                }
            } catch (Throwable ignored) {
                // The retry happens only when the id-based call threw, not when it returned null.
                // In that case the same method is called again with the ChatFormatting constant
                // name, such as RED.
                if (argument instanceof String) {
                    try {
                        method.setAccessible(true);
                        Object value = method.invoke(null, enumName);
                        if (value != null) {
                            return value;
                        }
                    } catch (Throwable ignored2) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Sums weighted matches against the wanted id, enum name and rgb. toString has weight 1 and
     * the enum constant name 100. String results of zero-argument instance methods and instance
     * field values have weight 30, and numbers whose intValue equals the rgb add 40. For example,
     * an enum constant RED with toString "red" and an int field holding the rgb scores 100 + 1 +
     * 40 = 141 before method matches.
     */
    private static int scoreTeamColorCandidate(Object candidate, TeamColorUtil.TeamColor color) {
        if (candidate == null) {
            return Integer.MIN_VALUE;
        }

        int score = 0;
        String wantedId = normalizeColorName(color.id());
        String wantedEnumName = normalizeColorName(color.formatting().name());
        int wantedRgb = color.rgb();

        score += scoreString(candidate.toString(), wantedId, wantedEnumName, 1);

        if (candidate instanceof Enum<?> enumValue) {
            score += scoreString(enumValue.name(), wantedId, wantedEnumName, 100);
        }

        for (Method method : candidate.getClass().getDeclaredMethods()) {
            // Every zero-argument instance method is invoked reflectively; any that throw are
            // skipped and add nothing.
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0) {
                continue;
            }
            try {
                method.setAccessible(true);
                Object value = method.invoke(candidate);
                if (value instanceof String stringValue) {
                    score += scoreString(stringValue, wantedId, wantedEnumName, 30);
                } else if (value instanceof Number numberValue && numberValue.intValue() == wantedRgb) {
                    score += 40;
                }
            } catch (Throwable ignored) {
            }
        }

        for (Field field : candidate.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(candidate);
                if (value instanceof String stringValue) {
                    score += scoreString(stringValue, wantedId, wantedEnumName, 30);
                } else if (value instanceof Number numberValue && numberValue.intValue() == wantedRgb) {
                    score += 40;
                }
            } catch (Throwable ignored) {
            }
        }

        return score;
    }

    /**
     * Both sides are normalized first. An exact match earns the full weight and containment earns
     * half, rounded down but at least 1. So weight 30 gives 15, and weight 1 gives max(1, 0) = 1.
     */
    private static int scoreString(String rawValue, String wantedId, String wantedEnumName, int weight) {
        String value = normalizeColorName(rawValue);
        if (value.equals(wantedId) || value.equals(wantedEnumName)) {
            return weight;
        }
        if (value.contains(wantedId) || value.contains(wantedEnumName)) {
            return Math.max(1, weight / 2);
        }
        return 0;
    }

    /**
     * Public methods, including inherited ones, are merged with declared ones, and Method equality
     * removes duplicates. Each one-argument instance method that gets a non-null argument and
     * passes the color test is invoked. Failures are ignored, and the result is true if any call
     * succeeded.
     */
    private static boolean tryInvokeColorSetter(PlayerTeam team, ChatFormatting formatting, int rgb) {
        boolean invoked = false;

        List<Method> methods = new ArrayList<>();
        for (Method method : team.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : team.getClass().getDeclaredMethods()) {
            if (!methods.contains(method)) {
                methods.add(method);
            }
        }

        for (Method method : methods) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                continue;
            }

            Class<?> parameterType = method.getParameterTypes()[0];
            Object argument = colorArgument(parameterType, formatting, rgb);
            if (argument == null) {
                continue;
            }

            String name = method.getName().toLowerCase(Locale.ROOT);
            // A ChatFormatting-compatible parameter qualifies even when the method name has no
            // "color" in it; an int or Integer one does not, so option setters keep their flags.
            boolean looksLikeColorMethod = name.contains("color")
                    || parameterType.isAssignableFrom(ChatFormatting.class)
                    || parameterType.getSimpleName().equals("TextColor")
                    || parameterType.getName().equals("net.minecraft.network.chat.TextColor");
            if (!looksLikeColorMethod) {
                continue;
            }

            try {
                method.setAccessible(true);
                method.invoke(team, argument);
                invoked = true;
            } catch (Throwable ignored) {
            }
        }

        return invoked;
    }

    /**
     * Order matters. Object and Optional are rejected first because Object would otherwise accept
     * the formatting, and Optional setters belong to the Optional strategy. Then come
     * ChatFormatting or its supertypes, int or Integer, any enum with a constant of the same name,
     * and finally TextColor through fromRgb. Null means the type is unsupported.
     */
    private static Object colorArgument(Class<?> parameterType, ChatFormatting formatting, int rgb) {
        if (parameterType == Object.class || parameterType == Optional.class) {
            return null;
        }

        if (parameterType.isAssignableFrom(ChatFormatting.class)) {
            return formatting;
        }

        if (parameterType == int.class || parameterType == Integer.class) {
            return rgb;
        }

        if (parameterType.isEnum()) {
            Object enumValue = enumByName(parameterType, formatting.name());
            if (enumValue != null) {
                return enumValue;
            }
        }

        return textColorFromRgb(parameterType, rgb);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumByName(Class<?> enumType, String name) {
        try {
            return Enum.valueOf(enumType.asSubclass(Enum.class), name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Acts only on a class named TextColor, calling its public static fromRgb(int); any other type
     * or a failing call gives null.
     */
    private static Object textColorFromRgb(Class<?> targetType, int rgb) {
        try {
            if (!targetType.getName().equals("net.minecraft.network.chat.TextColor")
                    && !targetType.getSimpleName().equals("TextColor")) {
                return null;
            }
            Method fromRgb = targetType.getMethod("fromRgb", int.class);
            return fromRgb.invoke(null, rgb);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes declared instance fields directly. A ChatFormatting-compatible field, which includes
     * an Object-typed one, gets the formatting. An int or Integer field gets the rgb only if its
     * lowercased name contains "color" or "rgb". An enum field gets the constant with the
     * formatting's name, and a TextColor field gets fromRgb.
     */
    private static boolean trySetColorFields(PlayerTeam team, ChatFormatting formatting, int rgb) {
        boolean changed = false;

        for (Field field : team.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            Class<?> type = field.getType();
            Object value = null;

            if (type.isAssignableFrom(ChatFormatting.class)) {
                value = formatting;
            } else if (type == int.class || type == Integer.class) {
                String name = field.getName().toLowerCase(Locale.ROOT);
                if (name.contains("color") || name.contains("rgb")) {
                    value = rgb;
                }
            } else if (type.isEnum()) {
                value = enumByName(type, formatting.name());
            } else {
                value = textColorFromRgb(type, rgb);
            }

            if (value == null) {
                continue;
            }

            try {
                field.setAccessible(true);
                field.set(team, value);
                changed = true;
            } catch (Throwable ignored) {
            }
        }

        return changed;
    }

    /**
     * The prefix is the formatting code itself and the suffix is the reset code, so text between
     * them takes the color and formatting stops after it. Only public methods are scanned. A name
     * containing both words is treated as a prefix setter because "prefix" is checked first.
     */
    private static boolean tryInvokePrefixSuffixSetters(PlayerTeam team, ChatFormatting formatting) {
        boolean changed = false;
        Component prefix = Component.literal(formatting.toString());
        Component suffix = Component.literal(ChatFormatting.RESET.toString());

        for (Method method : team.getClass().getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                continue;
            }
            if (!parameterTypes[0].isAssignableFrom(Component.class)) {
                continue;
            }

            String name = method.getName().toLowerCase(Locale.ROOT);
            try {
                if (name.contains("prefix")) {
                    method.invoke(team, prefix);
                    changed = true;
                } else if (name.contains("suffix")) {
                    method.invoke(team, suffix);
                    changed = true;
                }
            } catch (Throwable ignored) {
            }
        }

        return changed;
    }

    /**
     * First pass: fills Component instance fields whose names mention prefix or suffix, giving the
     * prefix when the name contains "prefix". Every Component field is also collected for the
     * second pass.
     */
    private static boolean trySetPrefixSuffixFields(PlayerTeam team, ChatFormatting formatting) {
        boolean changed = false;
        Component prefix = Component.literal(formatting.toString());
        Component suffix = Component.literal(ChatFormatting.RESET.toString());
        List<Field> componentFields = new ArrayList<>();

        for (Field field : team.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!Component.class.isAssignableFrom(field.getType())) {
                continue;
            }

            componentFields.add(field);
            String name = field.getName().toLowerCase(Locale.ROOT);
            if (name.contains("prefix") || name.contains("suffix")) {
                try {
                    field.setAccessible(true);
                    field.set(team, name.contains("prefix") ? prefix : suffix);
                    changed = true;
                } catch (Throwable ignored) {
                }
            }
        }

        // 未识别出名称时，把前两个空的 Component 字段依次当作前缀和后缀
        int emptyIndex = 0;
        // This pass runs even when the first one succeeded, and any Component field that is
        // currently empty qualifies. Fields set in the first pass are normally non-empty and are
        // skipped. If only one empty field exists, it gets the prefix and no suffix is written.
        for (Field field : componentFields) {
            try {
                field.setAccessible(true);
                Object current = field.get(team);
                if (!(current instanceof Component component) || !component.getString().isEmpty()) {
                    continue;
                }
                field.set(team, emptyIndex == 0 ? prefix : suffix);
                changed = true;
                emptyIndex++;
                if (emptyIndex >= 2) {
                    break;
                }
            } catch (Throwable ignored) {
            }
        }

        return changed;
    }

    /**
     * First tries public methods taking exactly PlayerTeam under the listed names, in that order.
     * It then falls back to declared instance methods whose single parameter is PlayerTeam or a
     * subtype and whose name mentions change, update or team. It stops after the first call that
     * does not throw.
     */
    private static void notifyTeamChanged(Scoreboard scoreboard, PlayerTeam team) {
        String[] likelyNames = new String[]{"onTeamChanged", "teamChanged", "updateTeam", "broadcastTeamInfoUpdate"};
        for (String name : likelyNames) {
            try {
                Method method = scoreboard.getClass().getMethod(name, PlayerTeam.class);
                method.invoke(scoreboard, team);
                return;
            } catch (Throwable ignored) {
            }
        }

        for (Method method : scoreboard.getClass().getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                continue;
            }
            if (!PlayerTeam.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            String lower = method.getName().toLowerCase(Locale.ROOT);
            if (!lower.contains("change") && !lower.contains("update") && !lower.contains("team")) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(scoreboard, team);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Makes id and enum-name forms comparable: null becomes empty, then lowercase, namespace and
     * class-like prefixes removed, and underscores, hyphens and spaces dropped. For example,
     * "DARK_RED" and "dark-red" both become "darkred".
     */
    private static String normalizeColorName(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.toLowerCase(Locale.ROOT)
                .replace("minecraft:", "")
                .replace("chatformatting.", "")
                .replace("teamcolor.", "")
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");
    }

    /**
     * Removes the player only from a team carrying the prefix, so teams assigned by anything else
     * are left alone. The team itself stays on the scoreboard, and only Exception, not Error, is
     * caught here.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        try {
            Scoreboard scoreboard = server.getScoreboard();
            String playerName = player.getScoreboardName();
            PlayerTeam current = scoreboard.getPlayersTeam(playerName);
            if (current == null) {
                return;
            }
            if (current.getName().startsWith(TEAM_PREFIX)) {
                scoreboard.removePlayerFromTeam(playerName, current);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.debug("[TALC][TEAM] failed to clear team for {}", player.getScoreboardName());
        }
    }

    /**
     * Deletes whole teams with the prefix, which also drops their members. Targets are collected
     * first so that no removal happens while the team collection is still being iterated.
     */
    public static void clearAllModTeams(MinecraftServer server) {
        if (server == null) {
            return;
        }
        try {
            Scoreboard scoreboard = server.getScoreboard();
            Collection<PlayerTeam> teams = scoreboard.getPlayerTeams();
            List<PlayerTeam> removeTargets = new ArrayList<>();
            for (PlayerTeam team : teams) {
                if (team == null) {
                    continue;
                }
                if (team.getName().startsWith(TEAM_PREFIX)) {
                    removeTargets.add(team);
                }
            }
            for (PlayerTeam team : removeTargets) {
                scoreboard.removePlayerTeam(team);
            }
        } catch (Exception e) {
            TabAndLocatorColorMod.debug("[TALC][TEAM] failed to clear mod teams");
        }
    }
}
