// Stand-in for Minecraft: chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The plain text, without colours. */
    String getString();

    MutableComponent copy();
}
