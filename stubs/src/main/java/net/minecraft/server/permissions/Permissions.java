// Stand-in for Minecraft: the gamemaster permission, and a command source's permissions (a level:
// 2 for an op, 4 for the console, 0 otherwise).
package net.minecraft.server.permissions;

public final class Permissions {
    public static final int COMMANDS_GAMEMASTER = 2;

    private final int level;

    public Permissions(int level) {
        this.level = level;
    }

    public boolean hasPermission(int permission) {
        return level >= permission;
    }
}
