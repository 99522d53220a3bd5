/*
 * Mixin accessor exposing a tracked waypoint's icon field through a getter carrying the mod
 * prefix.
 */
package com.example.tabandlocatorcolor.mixin;

import net.minecraft.world.waypoints.TrackedWaypoint;
import net.minecraft.world.waypoints.Waypoint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TrackedWaypoint.class)
public interface TrackedWaypointAccessor {
    @Accessor("icon")
    Waypoint.Icon tabandlocatorcolor$getIcon();
}
