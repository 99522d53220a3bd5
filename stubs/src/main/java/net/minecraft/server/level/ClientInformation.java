// Stand-in for Minecraft: the settings a client reports; only its language here.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
