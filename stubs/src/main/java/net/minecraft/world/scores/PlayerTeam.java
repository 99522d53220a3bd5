// Stand-in for Minecraft: a scoreboard team with a colour, a prefix and a suffix. The setters only
// set; the scoreboard tells clients when told of the change.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPlayers() {
        return players;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.playerSuffix = suffix;
    }

    /** The team's options as packed in one number: bit 1 friendly fire, bit 2 seeing invisible team mates. */
    public void unpackOptions(int options) {
        allowFriendlyFire = (options & 1) != 0;
        seeFriendlyInvisibles = (options & 2) != 0;
    }

    /** Options are shown only where they differ from a new team's. */
    @Override
    public String toString() {
        return "team " + name + " colour " + color.name() + " prefix \"" + playerPrefix.getString()
                + "\" suffix \"" + playerSuffix.getString() + "\" members " + players
                + (allowFriendlyFire ? "" : " no friendly fire") + (seeFriendlyInvisibles ? "" : " invisible team mates hidden");
    }
}
