// Stand-in for Minecraft: one client's network connection; what reaches the client is printed as
// a line naming the receiver.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.Main;

public class Connection {
    private final String receiver;

    public Connection(String receiver) {
        this.receiver = receiver;
    }

    public void send(Packet<?> packet) {
        print(packet.toString());
    }

    /** Anything else that reaches the client: messages and menus. */
    public void print(String text) {
        Main.print("[" + receiver + "] " + text);
    }
}
