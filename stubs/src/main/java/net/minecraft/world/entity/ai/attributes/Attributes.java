// Stand-in for Minecraft: the attributes that bound how far a player's locator waypoint reaches.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> WAYPOINT_TRANSMIT_RANGE = Holder.direct(new Attribute("waypoint_transmit_range", 6.0E7));
    public static final Holder<Attribute> WAYPOINT_RECEIVE_RANGE = Holder.direct(new Attribute("waypoint_receive_range", 6.0E7));

    private Attributes() {
    }
}
