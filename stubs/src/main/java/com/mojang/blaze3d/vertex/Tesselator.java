// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Keeps the corners of the quads drawn, where their pose put them, until the host takes them. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private final List<Vector3f> corners = new ArrayList<>();

    public static Tesselator m_85913_() { return INSTANCE; }
    public BufferBuilder m_85915_() { return builder; }
    public void m_85914_() { corners.addAll(builder.finish()); }

    public List<Vector3f> takeQuads() {
        List<Vector3f> q = new ArrayList<>(corners);
        corners.clear();
        return q;
    }
}
