// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.phys.HitResult;

/** The client: made once by the host, before any mod reads getInstance(). */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    private final Window window;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private boolean paused;

    public Minecraft(int guiScaledWidth, int guiScaledHeight) {
        window = new Window(guiScaledWidth, guiScaledHeight);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public boolean m_91104_() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
}
