// Stand-in for Minecraft: an item with its data components; toString names the item and each component.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Empty here only when the item is null; Minecraft also counts air and zero-count stacks as
     * empty.
     */
    public boolean isEmpty() {
        return item == null;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(item.getDescriptionId().substring(item.getDescriptionId().lastIndexOf('.') + 1));
        components.forEach((type, value) -> out.append(' ').append(type).append('=').append(value));
        return out.toString();
    }
}
