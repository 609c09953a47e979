// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** The plain text, with the siblings appended. */
    String getString();
}
