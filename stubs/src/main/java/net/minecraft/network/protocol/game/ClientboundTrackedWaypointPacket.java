// Stand-in for Minecraft: starts or stops showing another player's locator-bar marker.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Either;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.Main;
import net.minecraft.world.waypoints.TrackedWaypoint;
import net.minecraft.world.waypoints.Waypoint;

/**
 * Track is a boolean here, where the game's packet carries an operation that can also update a
 * waypoint already shown.
 */
public record ClientboundTrackedWaypointPacket(boolean track, TrackedWaypoint waypoint) implements Packet<Object> {
    public static ClientboundTrackedWaypointPacket removeWaypoint(UUID id) {
        return new ClientboundTrackedWaypointPacket(false, new TrackedWaypoint(Either.left(id), new Waypoint.Icon(), null));
    }

    public static ClientboundTrackedWaypointPacket addWaypointPosition(UUID id, Waypoint.Icon icon, BlockPos pos) {
        return new ClientboundTrackedWaypointPacket(true, new TrackedWaypoint(Either.left(id), icon, pos));
    }

    @Override
    public String toString() {
        String name = Main.nameOf(waypoint.id().left().orElseThrow());
        if (!track) {
            return "waypoint untrack " + name;
        }
        return "waypoint track " + name + " colour "
                + waypoint.icon().color.map(c -> String.format("#%06X", c)).orElse("default") + " at " + waypoint.position();
    }
}
