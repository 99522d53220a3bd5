// Stand-in for Minecraft: a playing client's connection; handles its menu clicks.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.player = player;
    }

    /**
     * Runs on the server thread, as the game's does; the game's own handling, which would move
     * items, is not stood in: it only says it ran.
     */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.level());
        connection.print(player.containerMenu == null ? "no menu open" : "slot " + packet.slotNum() + " clicked (game's own handling)");
    }
}
