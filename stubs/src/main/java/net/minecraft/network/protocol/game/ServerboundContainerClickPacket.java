// Stand-in for Minecraft: a click on a slot of the open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClickPacket(int slotNum) implements Packet<Object> {
}
