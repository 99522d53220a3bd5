// Stand-in for Minecraft: who runs a command, a player or the console (player == null).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public Permissions permissions() {
        return new Permissions(permissionLevel);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also relays the message to other operators
        // when it is true.
        print("feedback: " + message.get());
    }

    public void sendFailure(Component message) {
        print("failure: " + message);
    }

    private void print(String text) {
        if (player != null) {
            player.connection.getConnection().print(text);
        } else {
            Main.print("[console] " + text);
        }
    }
}
