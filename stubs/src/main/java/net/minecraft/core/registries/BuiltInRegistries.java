// Stand-in for Minecraft: the item registry, holding the items the mod's menus look up.
package net.minecraft.core.registries;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * A 23-item list, unlike the game's registry holding every item by id.
     */
    public static final List<Item> ITEM = Stream.concat(
            Stream.of("item.minecraft.air", "block.minecraft.lever", "block.minecraft.redstone_torch",
                    "item.minecraft.leather_horse_armor", "item.minecraft.arrow", "block.minecraft.barrier",
                    "item.minecraft.milk_bucket"),
            Stream.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray",
                    "cyan", "purple", "blue", "brown", "green", "red", "black").map(c -> "block.minecraft." + c + "_wool")
    ).map(Item::new).toList();

    private BuiltInRegistries() {
    }
}
