// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

/** Keeps a count of the quads drawn until the host takes it. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private int quads;

    public static Tesselator m_85913_() { return INSTANCE; }
    public BufferBuilder m_85915_() { return builder; }
    public void m_85914_() { quads += builder.finish(); }

    public int takeQuads() {
        int q = quads;
        quads = 0;
        return q;
    }
}
