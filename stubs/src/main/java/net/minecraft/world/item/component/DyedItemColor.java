// Stand-in for Minecraft: the dye colour of a leather item.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
