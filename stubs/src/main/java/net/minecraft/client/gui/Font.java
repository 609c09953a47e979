// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;

/** Each character is 6 pixels wide (formatting codes take none); every string drawn is kept with its place. */
public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public record Drawn(String text, float x, float y) {}

    private final List<Drawn> drawn = new ArrayList<>();

    public int m_92895_(String text) { return text == null ? 0 : text.replaceAll("§.", "").length() * 6; }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        drawn.add(new Drawn(text, x, y));
        return (int) x + m_92895_(text);
    }

    public List<Drawn> takeDrawn() {
        List<Drawn> out = new ArrayList<>(drawn);
        drawn.clear();
        return out;
    }
}
