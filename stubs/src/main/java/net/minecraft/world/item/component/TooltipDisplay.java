// Stand-in for Minecraft: which components an item's tooltip leaves out.
package net.minecraft.world.item.component;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    @Override
    public String toString() {
        return "hides" + hiddenComponents;
    }
}
