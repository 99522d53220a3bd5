// Stand-in for Minecraft: a network packet; its toString is what the stand-in prints on receipt.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** Serverbound packets hand themselves to the listener's handler; clientbound ones are handled by the client. */
    default void handle(T listener) {
        throw new UnsupportedOperationException("handled by the client");
    }
}
