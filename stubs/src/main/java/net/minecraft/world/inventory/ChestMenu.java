// Stand-in for Minecraft: a chest-style menu over a container (the rows follow from the type).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public abstract class ChestMenu extends AbstractContainerMenu {
    private final MenuType type;
    private final SimpleContainer container;

    protected ChestMenu(MenuType type, int containerId, Inventory playerInventory, SimpleContainer container, int rows) {
        super(containerId);
        this.type = type;
        this.container = container;
    }

    public MenuType getType() {
        return type;
    }

    public SimpleContainer getContainer() {
        return container;
    }
}
