// Stand-in for Minecraft: hands a packet that arrived on a network thread over to the server thread.
package net.minecraft.network.protocol;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.RunningOnDifferentThreadException;
import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    /** Off the server thread, queues the packet's handling for that thread and ends this call by throwing. */
    public static <T> void ensureRunningOnSameThread(Packet<T> packet, T listener, ServerLevel level) {
        MinecraftServer server = level.getServer();
        if (!server.isSameThread()) {
            server.execute(() -> packet.handle(listener));
            throw RunningOnDifferentThreadException.RUNNING_ON_DIFFERENT_THREAD;
        }
    }
}
