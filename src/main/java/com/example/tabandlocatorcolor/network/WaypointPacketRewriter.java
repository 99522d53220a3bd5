/*
 * Recolours the icon of a tracked-waypoint packet whose source is an online player, using that
 * player's effective colour. The packet itself is changed rather than copied. Any missing piece
 * (disabled config, non-UUID id, offline source, no icon) leaves the packet as it was.
 */
package com.example.tabandlocatorcolor.network;

import com.example.tabandlocatorcolor.color.PlayerMarkerColorManager;
import com.example.tabandlocatorcolor.config.ModConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.waypoints.TrackedWaypoint;
import net.minecraft.world.waypoints.Waypoint;

public final class WaypointPacketRewriter {

    private WaypointPacketRewriter() {
    }

    public static Packet<?> rewrite(ServerPlayer viewer, Packet<?> packet, ModConfig config) {
        if (!config.enabled) {
            return packet;
        }

        if (!(packet instanceof ClientboundTrackedWaypointPacket waypointPacket)) {
            return packet;
        }

        TrackedWaypoint trackedWaypoint = waypointPacket.waypoint();
        if (trackedWaypoint == null) {
            return packet;
        }

        // Waypoint ids are either a UUID or something else; only the UUID side is handled.
        UUID sourceUuid = trackedWaypoint.id().left().orElse(null);
        if (sourceUuid == null) {
            return packet;
        }

        MinecraftServer server = viewer.level().getServer();
        if (server == null) {
            return packet;
        }

        ServerPlayer target = server.getPlayerList().getPlayer(sourceUuid);
        if (target == null) {
            return packet;
        }

        Waypoint.Icon icon = trackedWaypoint.icon();
        if (icon == null) {
            return packet;
        }

        // The icon is recoloured in place, so the original packet is sent on
        int rgb = PlayerMarkerColorManager.getEffectiveRgb(target, config);
        // The colour depends only on the source player, so every viewer gets the same value.
        // Because the icon object itself changes, anything else holding that icon also sees the
        // new colour.
        icon.color = Optional.of(rgb);

        // The same object is returned, so the interceptor's identity check treats it as unchanged.
        return packet;
    }
}
