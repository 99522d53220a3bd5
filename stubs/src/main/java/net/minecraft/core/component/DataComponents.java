// Stand-in for Minecraft: the item data components the mod sets.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DataComponents {
    /**
     * Names here differ from the game's ids, such as custom_name and dyed_color.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("name");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("dyed");
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = new DataComponentType<>("tooltip");
    public static final DataComponentType<Object> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");

    private DataComponents() {
    }
}
