// Stand-in for Minecraft: the server side of a client connection; send() is the way out.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public Connection getConnection() {
        return connection;
    }
}
