// Stand-in for Minecraft: a player entity; ServerPlayer carries what the stand-in needs.
package net.minecraft.world.entity.player;

public abstract class Player {
}
