// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

/** Draws strings through the font, which keeps them. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }
    public void m_280262_() {}

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return font.m_271703_(text, x, y, color, shadow, pose.m_85850_().m_252922_(), null, Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    public void m_280480_(ItemStack stack, int x, int y) {}
}
