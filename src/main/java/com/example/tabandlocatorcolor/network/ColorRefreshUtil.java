/*
 * Resends a player's tab display name and locator waypoint to the other online players. refreshAll
 * runs the tab refresh and then the locator refresh. The tab refresh sends a display-name-only
 * player info update to every online player. The locator refresh sends a remove and then an add
 * waypoint packet to each viewer within range. refreshAllTabsForAllPlayers repeats the tab refresh
 * once for each online player.
 */
package com.example.tabandlocatorcolor.network;

import com.example.tabandlocatorcolor.TabAndLocatorColorMod;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.waypoints.Waypoint;

/**
 * Resends tab display names and locator waypoints so that a player's colour change shows for
 * everyone online who sees them.
 */
public final class ColorRefreshUtil {

    private ColorRefreshUtil() {
    }

    /**
     * A null server or player is logged and skips both refreshes. Otherwise the tab names go out
     * first and the locator markers second.
     */
    public static void refreshAll(MinecraftServer server, ServerPlayer changedPlayer) {
        if (server == null || changedPlayer == null) {
            TabAndLocatorColorMod.debug("[TALC][REFRESH] skipped serverOrPlayerNull");
            return;
        }

        refreshTabForAll(server, changedPlayer);
        refreshLocatorTrackForAll(server, changedPlayer);
    }

    /**
     * Every online player gets the packet, including the changed player. The packet carries only
     * UPDATE_DISPLAY_NAME, so no other field of the tab entry is resent.
     */
    public static void refreshTabForAll(MinecraftServer server, ServerPlayer changedPlayer) {
        if (server == null || changedPlayer == null) {
            TabAndLocatorColorMod.debug("[TALC][TAB] refresh skipped serverOrPlayerNull");
            return;
        }

        TabAndLocatorColorMod.debug(
                "[TALC][TAB] refresh begin changedPlayer={} uuid={} onlineCount={}",
                changedPlayer.getName().getString(),
                changedPlayer.getUUID(),
                server.getPlayerList().getPlayers().size()
        );

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // A fresh packet is built on each pass, so each connection receives its own packet
            // object.
            ClientboundPlayerInfoUpdatePacket packet =
                    new ClientboundPlayerInfoUpdatePacket(
                            EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
                            List.of(changedPlayer)
                    );

            viewer.connection.send(packet);
        }

        TabAndLocatorColorMod.debug(
                "[TALC][TAB] refresh sent individually changedPlayer={} uuid={}",
                changedPlayer.getName().getString(),
                changedPlayer.getUUID()
        );
    }

    /**
     * Each online player is refreshed for every viewer, so 3 players online means 3 × 3 = 9
     * packets. A null server returns without logging.
     */
    public static void refreshAllTabsForAllPlayers(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // The loop runs over a fixed copy, so players joining or leaving during the refresh do not
        // change which players it visits.
        List<ServerPlayer> snapshot = List.copyOf(server.getPlayerList().getPlayers());
        for (ServerPlayer target : snapshot) {
            refreshTabForAll(server, target);
        }
    }

    /**
     * This method has no null guard of its own, so server and changedPlayer must be non-null;
     * refreshAll checks this before calling it.
     */
    public static void refreshLocatorTrackForAll(MinecraftServer server, ServerPlayer changedPlayer) {
        UUID changedUuid = changedPlayer.getUUID();
        BlockPos pos = changedPlayer.blockPosition();
        // A single default icon object is reused in every add packet sent during this call.
        Waypoint.Icon icon = new Waypoint.Icon();

        TabAndLocatorColorMod.debug(
                "[TALC][LOCATOR] manual untrack+track begin changedPlayer={} uuid={} pos={}",
                changedPlayer.getName().getString(),
                changedUuid,
                pos
        );

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // The changed player is never sent a marker for themself.
            if (viewer.getUUID().equals(changedUuid)) {
                continue;
            }
            // A viewer in another dimension or beyond the waypoint's reach does not track it, and
            // is sent no marker that nothing would later move or remove.
            if (viewer.level() != changedPlayer.level()
                    || viewer.distanceTo(changedPlayer) > Math.min(changedPlayer.getAttributeValue(Attributes.WAYPOINT_TRANSMIT_RANGE),
                            viewer.getAttributeValue(Attributes.WAYPOINT_RECEIVE_RANGE))) {
                // The smaller of the two ranges applies. For example, a transmit range of 100 and
                // a receive range of 50 at a distance of 70 skips the viewer.
                continue;
            }

            // The remove must come before the add. Both packets use the same UUID, so the reverse
            // order would drop the marker that was just added.
            viewer.connection.send(ClientboundTrackedWaypointPacket.removeWaypoint(changedUuid));
            TabAndLocatorColorMod.debug(
                    "[TALC][LOCATOR] manual untrack sent viewer={} sourcePlayer={} sourceUuid={}",
                    viewer.getName().getString(),
                    changedPlayer.getName().getString(),
                    changedUuid
            );

            // The marker is placed at the block position captured when the call began; nothing
            // here moves it afterwards.
            viewer.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(changedUuid, icon, pos));
            TabAndLocatorColorMod.debug(
                    "[TALC][LOCATOR] manual trackPos sent viewer={} sourcePlayer={} sourceUuid={} pos={}",
                    viewer.getName().getString(),
                    changedPlayer.getName().getString(),
                    changedUuid,
                    pos
            );
        }
    }
}
