// Stand-in for Minecraft: a player's own inventory; its slots are not stood in.
package net.minecraft.world.entity.player;

public class Inventory {
}
