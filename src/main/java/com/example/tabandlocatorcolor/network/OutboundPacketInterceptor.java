/*
 * Decides whether one outgoing packet is sent unchanged or replaced by a rewritten copy. Rewriting
 * only happens on play-phase connections, where the viewing player is known.
 */
package com.example.tabandlocatorcolor.network;

import com.example.tabandlocatorcolor.config.ModConfig;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class OutboundPacketInterceptor {

    private OutboundPacketInterceptor() {
    }

    /**
     * The player list rewriter is tried first, then the waypoint rewriter. The first one that
     * returns a different object decides the result.
     */
    public static Packet<?> rewrite(ServerCommonPacketListenerImpl handler, Packet<?> packet, ModConfig config) {
        // Listeners that are not play listeners always get the packet back untouched.
        if (handler instanceof ServerGamePacketListenerImpl playHandler) {
            ServerPlayer viewer = playHandler.player;

            Packet<?> rewritten = PlayerListPacketRewriter.rewrite(viewer, packet, config);
            if (rewritten != packet) {
                return rewritten;
            }

            rewritten = WaypointPacketRewriter.rewrite(viewer, packet, config);
            if (rewritten != packet) {
                return rewritten;
            }
        }

        return packet;
    }
}
