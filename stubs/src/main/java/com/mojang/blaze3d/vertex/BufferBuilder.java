// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Counts the vertices ended since begin(). */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private int vertices;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.vertices = 0;
    }

    @Override public BufferBuilder m_5483_(double x, double y, double z) { return this; }

    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) {
        pose.transform(new Vector4f(x, y, z, 1f));
        return this;
    }

    @Override public BufferBuilder m_6122_(int r, int g, int b, int a) { return this; }
    @Override public void m_5752_() { vertices++; }

    /** The finished quads, and the builder is ready for the next begin(). */
    int finish() {
        int quads = mode == VertexFormat.Mode.QUADS ? vertices / 4 : 0;
        vertices = 0;
        return quads;
    }
}
