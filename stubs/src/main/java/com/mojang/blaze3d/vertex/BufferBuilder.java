// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Keeps the place of each vertex ended since begin(). */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private final List<Vector3f> vertices = new ArrayList<>();
    private Vector3f place;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.vertices.clear();
    }

    @Override public BufferBuilder m_5483_(double x, double y, double z) {
        place = new Vector3f((float) x, (float) y, (float) z);
        return this;
    }

    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1f));
        place = new Vector3f(v.x, v.y, v.z);
        return this;
    }

    @Override public BufferBuilder m_6122_(int r, int g, int b, int a) { return this; }
    @Override public void m_5752_() { vertices.add(place); }

    /** The corners of the finished quads, four a quad, and the builder is ready for the next begin(). */
    List<Vector3f> finish() {
        List<Vector3f> corners = mode == VertexFormat.Mode.QUADS ? new ArrayList<>(vertices) : List.of();
        vertices.clear();
        return corners;
    }
}
