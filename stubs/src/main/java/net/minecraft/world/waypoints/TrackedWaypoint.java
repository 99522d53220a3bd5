// Stand-in for Minecraft: a waypoint a client tracks, identified by a player UUID.
package net.minecraft.world.waypoints;

import com.mojang.datafixers.util.Either;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Unlike Minecraft's abstract class, one concrete type that always holds a block position.
 */
public class TrackedWaypoint {
    private final Either<UUID, String> identifier;
    private final Waypoint.Icon icon;
    private final BlockPos position;

    public TrackedWaypoint(Either<UUID, String> identifier, Waypoint.Icon icon, BlockPos position) {
        this.identifier = identifier;
        this.icon = icon;
        this.position = position;
    }

    public Either<UUID, String> id() {
        return identifier;
    }

    public Waypoint.Icon icon() {
        return icon;
    }

    public BlockPos position() {
        return position;
    }
}
