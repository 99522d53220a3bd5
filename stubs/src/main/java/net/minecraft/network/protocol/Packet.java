// Stand-in for Minecraft: a network packet; its toString is what the stand-in prints on receipt.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
