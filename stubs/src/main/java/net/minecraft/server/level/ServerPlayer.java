// Stand-in for Minecraft: an online player. The UUID is the offline-mode one made from the name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.scores.PlayerTeam;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    /**
     * Null when no menu is open; the game instead falls back to the player's inventory menu.
     */
    public AbstractContainerMenu containerMenu;
    private final MinecraftServer server;
    private final GameProfile profile;
    private final ClientInformation clientInformation;
    private final BlockPos position;
    private final Inventory inventory = new Inventory();
    private final Map<Holder<Attribute>, Double> attributes = new HashMap<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, String name, String language, BlockPos position) {
        this.server = server;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.clientInformation = new ClientInformation(language);
        this.position = position;
        this.connection = new ServerGamePacketListenerImpl(new Connection(name), this);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public String getScoreboardName() {
        return profile.name();
    }

    public PlayerTeam getTeam() {
        return server.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public BlockPos blockPosition() {
        return position;
    }

    /**
     * Measures between block positions, while the game's distanceTo uses exact entity positions.
     */
    public float distanceTo(ServerPlayer other) {
        BlockPos to = other.blockPosition();
        return (float) Math.sqrt(Math.pow(to.x() - position.x(), 2) + Math.pow(to.y() - position.y(), 2) + Math.pow(to.z() - position.z(), 2));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        // Only the set base or the default; the game also applies attribute modifiers.
        return attributes.getOrDefault(attribute, attribute.value().defaultValue());
    }

    public void setAttributeBaseValue(Holder<Attribute> attribute, double value) {
        attributes.put(attribute, value);
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /** Closes a menu that is open, then opens the new one and shows its title and filled slots. */
    public void openMenu(SimpleMenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        // This cast makes any other menu type throw here, while the game opens any menu.
        ChestMenu menu = (ChestMenu) containerMenu;
        print("menu open " + menu.getType() + " \"" + provider.getDisplayName() + "\"");
        for (int slot = 0; slot < menu.getContainer().getContainerSize(); slot++) {
            if (!menu.getContainer().getItem(slot).isEmpty()) {
                print("  slot " + slot + ": " + menu.getContainer().getItem(slot));
            }
        }
    }

    public void closeContainer() {
        print("menu closed");
        containerMenu = null;
    }

    public void sendSystemMessage(Component message) {
        print("message: " + message);
    }

    private void print(String text) {
        connection.getConnection().print(text);
    }
}
