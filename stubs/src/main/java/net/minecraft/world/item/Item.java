// Stand-in for Minecraft: an item, known by its description id.
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
