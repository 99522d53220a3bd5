// Stand-in for Minecraft: the server's state (players, scoreboard, ops, commands) and its task queue.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    final Set<String> ops = new HashSet<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread serverThread = Thread.currentThread();

    public MinecraftServer() {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The server thread is the one that made the server: the console's. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues a task for the server thread; the console runs the queue after each line. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
