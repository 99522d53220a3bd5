/*
 * Mixin accessor for the player info update packet: it reads the packet's action set and replaces
 * its entry list, with @Mutable allowing the setter to write the field even if it is final.
 */
package com.example.tabandlocatorcolor.mixin;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientboundPlayerInfoUpdatePacket.class)
public interface PlayerListS2CPacketAccessor {

    @Accessor("actions")
    EnumSet<ClientboundPlayerInfoUpdatePacket.Action> tabandlocatorcolor$getActions();

    @Mutable
    @Accessor("entries")
    void tabandlocatorcolor$setEntries(List<ClientboundPlayerInfoUpdatePacket.Entry> entries);
}
