// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    public Window(int guiScaledWidth, int guiScaledHeight) { width = guiScaledWidth; height = guiScaledHeight; }
    public int m_85445_() { return width; }
    public int m_85446_() { return height; }
}
