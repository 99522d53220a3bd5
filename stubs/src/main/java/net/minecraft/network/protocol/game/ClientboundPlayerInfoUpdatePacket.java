// Stand-in for Minecraft: the tab-list update packet; its entries are built from the players given.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = players.stream().map(Entry::new).toList();
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public String toString() {
        return "tab " + actions + " " + entries.stream()
                .map(e -> e.profile().name() + " = " + (e.displayName() == null ? "(profile name)" : e.displayName()))
                .collect(Collectors.joining("; "));
    }

    public enum Action {
        ADD_PLAYER, UPDATE_LISTED, UPDATE_DISPLAY_NAME
    }

    /** gameMode and chatSession are passed on untouched; the stand-in has no game modes or chat sessions. */
    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, String gameMode,
                        Component displayName, boolean showHat, int listOrder, Object chatSession) {
        Entry(ServerPlayer player) {
            // These values are fixed here; the game takes latency, game mode, display name, hat
            // and list order from the player.
            this(player.getUUID(), player.getGameProfile(), true, 0, "survival", null, true, 0, null);
        }
    }
}
