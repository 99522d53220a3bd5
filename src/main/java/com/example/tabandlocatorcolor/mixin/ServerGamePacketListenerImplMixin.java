/*
 * Intercepts inventory clicks in the mod's two color menus and turns them into actions on the
 * menu's target player, who may differ from the clicking player. In the base menu, status slots
 * toggle the target's status. Base color slots either set a team color at once when team mode is
 * on or open the shade palette. The shade palette handles back, close, reset and shade picks.
 * Every click in either menu is cancelled, including out-of-range and empty slots, and each store
 * change is followed by a refresh for the target.
 */
package com.example.tabandlocatorcolor.mixin;

import com.example.tabandlocatorcolor.color.PlayerColorStore;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.TeamColorUtil;
import com.example.tabandlocatorcolor.color.TeamModeStore;
import com.example.tabandlocatorcolor.color.TeamScoreboardUtil;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.gui.BaseColorScreenHandler;
import com.example.tabandlocatorcolor.gui.LocatorColorGui;
import com.example.tabandlocatorcolor.gui.ShadePaletteScreenHandler;
import com.example.tabandlocatorcolor.lang.Lang;
import com.example.tabandlocatorcolor.network.ColorRefreshUtil;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow @Final public ServerPlayer player;

    /**
     * Runs once vanilla has handed the click to the server thread, and before vanilla handles it,
     * so clicks in the mod's menus never move items. Clicks in any other menu fall through
     * untouched.
     */
    @Inject(method = "handleContainerClick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread", shift = At.Shift.AFTER), cancellable = true)
    private void tabandlocatorcolor$handleContainerClick(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        if (player == null) return;

        AbstractContainerMenu menu = player.containerMenu;
        int slotIndex = packet.slotNum();

        if (menu instanceof BaseColorScreenHandler baseMenu) {
            ServerPlayer targetPlayer = baseMenu.getTarget();

            // Indexes below zero or at or past the menu size are cancelled without any action.
            if (slotIndex < 0 || slotIndex >= BaseColorScreenHandler.SIZE) {
                ci.cancel();
                return;
            }

            // Status slots are checked first, so a slot with a status id never reaches the base
            // color lookup.
            String statusId = BaseColorScreenHandler.getStatusIdForSlot(slotIndex);
            if (statusId != null) {
                MinecraftServer server = player.level().getServer();

                String current = PlayerStatusStore.get(targetPlayer.getUUID());
                // Case-insensitive match: clicking the status the target already has clears it
                // instead of setting it again.
                if (statusId.equalsIgnoreCase(current)) {
                    PlayerStatusStore.remove(targetPlayer.getUUID());
                    ColorRefreshUtil.refreshAll(server, targetPlayer);
                    player.sendSystemMessage(Lang.text(player, "message.tabandlocatorcolor.status_clear"));
                } else {
                    ModConfig config = ModConfigManager.get();
                    PlayerStatusStore.set(targetPlayer.getUUID(), statusId);
                    ColorRefreshUtil.refreshAll(server, targetPlayer);

                    // The entry is null for a status id absent from config; statusText then shows
                    // the raw id.
                    ModConfig.StatusEntry entry = config.status.statuses.get(statusId);
                    String displayName = Lang.statusText(player, statusId, entry);

                    player.sendSystemMessage(
                            Lang.text(player, "message.tabandlocatorcolor.status_set", displayName)
                    );
                }

                // Both branches reopen the base menu for the same target, so the clicker stays in
                // it after a status click.
                LocatorColorGui.openBaseMenu(player, targetPlayer);
                ci.cancel();
                return;
            }

            String baseName = BaseColorScreenHandler.getBaseNameForSlot(slotIndex);
            if (baseName != null) {
                // With team mode on, the base color maps straight to a team color that is stored
                // as an override and applied to the scoreboard team, skipping the shade choice and
                // closing the menu.
                if (TeamModeStore.isEnabled()) {
                    MinecraftServer server = player.level().getServer();

                    TeamColorUtil.TeamColor tc = TeamColorUtil.fromBaseColorName(baseName);
                    TeamModeStore.setOverride(targetPlayer.getUUID(), tc.hex());

                    TeamScoreboardUtil.apply(targetPlayer, tc);
                    ColorRefreshUtil.refreshAll(server, targetPlayer);

                    player.sendSystemMessage(
                            Lang.text(player, "message.tabandlocatorcolor.set", tc.hex())
                    );
                    player.closeContainer();
                } else {
                    LocatorColorGui.openShadeMenu(player, targetPlayer, baseName);
                }
            }

            // Also reached for slots that are neither status nor base color, which are simply
            // cancelled.
            ci.cancel();
            return;
        }

        if (menu instanceof ShadePaletteScreenHandler shadeMenu) {
            MinecraftServer server = player.level().getServer();
            ServerPlayer targetPlayer = shadeMenu.getTarget();

            // Back, close and reset are tested before the shade lookup, so these slots never count
            // as shades.
            if (slotIndex == ShadePaletteScreenHandler.BACK_SLOT) {
                LocatorColorGui.openBaseMenu(player, targetPlayer);
                ci.cancel();
                return;
            }
            if (slotIndex == ShadePaletteScreenHandler.CLOSE_SLOT) {
                player.closeContainer();
                ci.cancel();
                return;
            }
            if (slotIndex == ShadePaletteScreenHandler.RESET_SLOT) {
                // Reset clears the stored color for the target rather than setting one.
                PlayerColorStore.reset(targetPlayer.getUUID());
                ColorRefreshUtil.refreshAll(server, targetPlayer);
                player.sendSystemMessage(Lang.text(player, "message.tabandlocatorcolor.reset"));
                player.closeContainer();
                ci.cancel();
                return;
            }

            // A null hex means the slot holds no shade; the click falls through to the final
            // cancel.
            String hex = shadeMenu.getShadeForSlot(slotIndex);
            if (hex != null) {
                PlayerColorStore.set(targetPlayer.getUUID(), hex);

                ColorRefreshUtil.refreshAll(server, targetPlayer);

                player.sendSystemMessage(Lang.text(player, "message.tabandlocatorcolor.set", hex));
                player.closeContainer();
                ci.cancel();
                return;
            }

            ci.cancel();
        }
    }
}
