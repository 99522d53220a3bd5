// Stand-in for Minecraft: the server scoreboard's teams. Each change is shown to every client as one
// line naming the receiver "all".
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.Main;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /**
     * Minecraft throws on a taken name; this stub replaces the team, leaving members mapped to the
     * old one.
     */
    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        onTeamChanged(team);
        return team;
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams.values();
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        team.getPlayers().forEach(teamsByPlayer::remove);
        Main.print("[all] team " + team.getName() + " removed");
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam current = getPlayersTeam(player);
        if (current != null) {
            removePlayerFromTeam(player, current);
        }
        teamsByPlayer.put(player, team);
        team.getPlayers().add(player);
        onTeamChanged(team);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
        onTeamChanged(team);
    }

    /**
     * Minecraft's base class does nothing here; this stub prints the team.
     */
    public void onTeamChanged(PlayerTeam team) {
        Main.print("[all] " + team);
    }
}
