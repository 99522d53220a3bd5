// Stand-in for Minecraft: the chest menu types the mod opens.
package net.minecraft.world.inventory;

public final class MenuType {
    public static final MenuType GENERIC_9x3 = new MenuType("generic_9x3");
    public static final MenuType GENERIC_9x6 = new MenuType("generic_9x6");

    private final String name;

    private MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
