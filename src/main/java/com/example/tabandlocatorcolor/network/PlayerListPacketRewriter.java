/*
 * Rebuilds player info update packets so that each entry's display name is computed for the
 * receiving viewer. Entries are rebuilt with TabDisplayNameBuilder. A new packet is made only if
 * some name differs, and that copy keeps the original's action set and every field except the
 * display name.
 */
package com.example.tabandlocatorcolor.network;

import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.mixin.PlayerListS2CPacketAccessor;
import com.example.tabandlocatorcolor.tab.TabDisplayNameBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerListPacketRewriter {

    private PlayerListPacketRewriter() {
    }

    /**
     * Rewrites player info packets for one viewer. The original packet is returned unless some
     * entry's display name changes.
     */
    public static Packet<?> rewrite(ServerPlayer viewer, Packet<?> packet, ModConfig config) {
        if (!config.enabled) {
            return packet;
        }

        if (!(packet instanceof ClientboundPlayerInfoUpdatePacket listPacket)) {
            return packet;
        }

        MinecraftServer server = viewer.level().getServer();
        if (server == null) {
            return packet;
        }

        List<ClientboundPlayerInfoUpdatePacket.Entry> originalEntries = listPacket.entries();
        if (originalEntries.isEmpty()) {
            return packet;
        }

        List<ClientboundPlayerInfoUpdatePacket.Entry> rewrittenEntries = new ArrayList<>(originalEntries.size());
        List<ServerPlayer> targets = new ArrayList<>(originalEntries.size());
        boolean changed = false;

        for (ClientboundPlayerInfoUpdatePacket.Entry entry : originalEntries) {
            // If any entry's player is not online, the whole packet passes unchanged. The copy
            // below needs a live ServerPlayer for every entry.
            ServerPlayer target = server.getPlayerList().getPlayer(entry.profileId());
            if (target == null) {
                return packet;
            }

            // Targets are kept in entry order so that the copy's constructor sees the same players
            // in the same order.
            targets.add(target);

            // The viewer is passed along so that the status text can be chosen for the player
            // receiving the packet.
            Component newDisplayName = TabDisplayNameBuilder.build(viewer, target, entry.displayName(), config);

            // Every field except the display name is copied from the original entry, so latency,
            // game mode and the other fields stay exactly as sent.
            ClientboundPlayerInfoUpdatePacket.Entry newEntry =
                    new ClientboundPlayerInfoUpdatePacket.Entry(
                            entry.profileId(),
                            entry.profile(),
                            entry.listed(),
                            entry.latency(),
                            entry.gameMode(),
                            newDisplayName,
                            entry.showHat(),
                            entry.listOrder(),
                            entry.chatSession()
                    );

            rewrittenEntries.add(newEntry);

            // Text and colours are compared, so the same name in red and in green counts as a
            // change.
            if (!componentEquals(entry.displayName(), newDisplayName)) {
                changed = true;
            }
        }

        if (!changed) {
            return packet;
        }

        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions =
                EnumSet.copyOf(((PlayerListS2CPacketAccessor) (Object) listPacket).tabandlocatorcolor$getActions());

        // The constructor fills the copy's entries from the targets' current state. The next step
        // replaces them with the rewritten entries, so every field except the name matches the
        // original packet.
        ClientboundPlayerInfoUpdatePacket copiedPacket =
                new ClientboundPlayerInfoUpdatePacket(actions, targets);

        ((PlayerListS2CPacketAccessor) (Object) copiedPacket).tabandlocatorcolor$setEntries(rewrittenEntries);

        return copiedPacket;
    }

    /**
     * Two nulls count as equal; a single null never equals a component.
     */
    private static boolean componentEquals(Component a, Component b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
