// Stand-in for Minecraft: an entity attribute with the value it has unless set.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
