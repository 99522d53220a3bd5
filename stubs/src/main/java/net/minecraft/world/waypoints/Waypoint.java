// Stand-in for Minecraft: a locator-bar waypoint's look.
package net.minecraft.world.waypoints;

import java.util.Optional;

public interface Waypoint {
    class Icon {
        public Optional<Integer> color = Optional.empty();
    }
}
