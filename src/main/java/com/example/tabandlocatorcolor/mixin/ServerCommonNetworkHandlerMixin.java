/*
 * Hooks every outbound packet sent through the common server packet listener and lets
 * OutboundPacketInterceptor replace or drop it using the current config. An unchanged packet
 * continues normally. Otherwise the original send is cancelled and any replacement goes straight
 * to the connection.
 */
package com.example.tabandlocatorcolor.mixin;

import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.network.OutboundPacketInterceptor;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonNetworkHandlerMixin {

    @Shadow @Final protected Connection connection;

    @Unique private boolean tabandlocatorcolor$rewriting = false;

    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void tabandlocatorcolor$hookSendPacket(Packet<?> packet, CallbackInfo ci) {
        // Set while a replacement is being sent, so a send that reenters this hook passes through
        // instead of being rewritten again.
        if (tabandlocatorcolor$rewriting) return;

        Packet<?> rewritten = OutboundPacketInterceptor.rewrite(
                (ServerCommonPacketListenerImpl) (Object) this,
                packet,
                ModConfigManager.get()
        );

        if (rewritten == packet) return;

        ci.cancel();
        // A null result means the packet is dropped: the original is already cancelled and nothing
        // is sent.
        if (rewritten == null) return; // dropped

        tabandlocatorcolor$rewriting = true;
        try {
            connection.send(rewritten);
        } finally {
            tabandlocatorcolor$rewriting = false;
        }
    }
}
