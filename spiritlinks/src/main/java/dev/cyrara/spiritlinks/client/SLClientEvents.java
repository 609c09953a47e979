/*
 * Makes the local player fly while a death point is recorded and draws a camera-facing death
 * marker in the world. The tick handler mirrors ClientState.hasDeathPoint into ClientState.isGhost
 * and forces the flight flags. The render handler reads the death coordinates and config to place
 * a scaled two-line label with a dark backing. mc is captured once when the instance is
 * constructed and reused by every handler.
 */
package dev.cyrara.spiritlinks.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.cyrara.spiritlinks.SLConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SLClientEvents {

    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * setGhost is called only on transitions this instance observes. A change to isGhost made
     * elsewhere is not reapplied until hasDeathPoint itself changes.
     */
    private boolean lastGhost = false;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        if (e == null || e.phase != TickEvent.Phase.END) return;
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;

        // Update ghost state from local death-point presence
        boolean ghost = ClientState.hasDeathPoint;
        if (ghost != lastGhost) {
            ClientState.setGhost(ghost);
            lastGhost = ghost;
        }

        // While the ghost state holds, both ability flags are forced on and fall distance is
        // zeroed on every tick. m_6885_ runs only when a flag actually had to be changed. Nothing
        // here turns the flags back off when the death point is cleared.
        if (ghost) {
            // Keep the player able to fly and flying
            boolean changed = false;
            if (!p.m_150110_().f_35936_) { p.m_150110_().f_35936_ = true; changed = true; }
            if (!p.m_150110_().f_35935_) { p.m_150110_().f_35935_ = true; changed = true; }
            p.f_19789_ = 0.0f; // no fall distance
            if (changed) p.m_6885_();
        }
    }

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent e) {
        if (e == null) return;
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;
        if (!ClientState.hasDeathPoint) return;
        if (!SLConfig.client.deathMarker.isEnabled()) return;

        // Only render in same dimension as stored death point
        String pDim = p.m_9236_().m_46472_().m_135782_().toString();
        if (!pDim.equals(ClientState.deathDim)) return;

        float partialTick = e.getPartialTick();
        // Interpolates between the previous-tick and current coordinates by partialTick to avoid
        // jitter. For example, old x 10, new x 11 and partialTick 0.25 give 10.25.
        double px = p.f_19790_ + (p.m_20185_() - p.f_19790_) * partialTick;
        double py = p.f_19791_ + (p.m_20186_() - p.f_19791_) * partialTick;
        double pz = p.f_19792_ + (p.m_20189_() - p.f_19792_) * partialTick;

        double mx = ClientState.deathX;
        // The marker sits 1.9 blocks above the stored death point.
        double my = ClientState.deathY + 1.9;
        double mz = ClientState.deathZ;
        double dx = mx - px;
        double dy = my - py;
        double dz = mz - pz;
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        double max = SLConfig.client.deathMarker.getMaxDistance();
        // A max of 0 or less disables the distance cutoff.
        if (max > 0 && dist > max) return;

        // Build label
        String label = SLConfig.client.deathMarker.getLabel();
        if (label == null || label.trim().isEmpty()) label = "Latest Death";
        // § codes set colours: §c red for the glyph, §f white for the label, and §8 dark grey for
        // a distance such as " (12m)", rounded by %.0f.
        String line1 = "§c☠"; // skull icon (graph char)
        String line2 = "§f" + label;
        if (SLConfig.client.deathMarker.isShowDistance()) {
            line2 += String.format(Locale.ROOT, " §8(%.0fm)", dist);
        }

        renderMarker(e.getPoseStack(), dx, dy, dz, dist, line1, line2);
    }

    private void renderMarker(PoseStack poseStack, double x, double y, double z, double dist,
                              String line1, String line2) {
        Font fr = mc.f_91062_;

        // Scale grows linearly with distance above 5 blocks. dist=5 gives 0.004·5=0.02, and
        // dist=100 gives 0.4, so apparent size stays roughly constant. Nearer than 5 blocks it
        // stays at 0.02.
        float s = (float)Math.max(0.02, dist * 0.004); // simple distance-based scale

        poseStack.m_85836_();
        // The translation is the offset from the interpolated player position to the marker.
        poseStack.m_85837_(x, y, z);

        // Billboard by camera yaw/pitch
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-mc.m_91290_().f_114358_.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(mc.m_91290_().f_114358_.m_90589_()));
        poseStack.m_85841_(-s, -s, s);

        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();

        int w1 = fr.m_92895_(line1), w2 = fr.m_92895_(line2);
        int w = Math.max(w1, w2) / 2;
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // The backing quad spans -w-4..w+4 horizontally and -6..22 vertically, covering line1 at
        // y=-2 and line2 at y=10. It is black with alpha 140 and drawn with depth testing off.
        bb.m_252986_(poseStack.m_85850_().m_252922_(), -w - 4, -6, 0).m_6122_(0,0,0,140).m_5752_();
        bb.m_252986_(poseStack.m_85850_().m_252922_(), -w - 4, 22, 0).m_6122_(0,0,0,140).m_5752_();
        bb.m_252986_(poseStack.m_85850_().m_252922_(), w + 4, 22, 0).m_6122_(0,0,0,140).m_5752_();
        bb.m_252986_(poseStack.m_85850_().m_252922_(), w + 4, -6, 0).m_6122_(0,0,0,140).m_5752_();
        t.m_85914_();

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        // Draw text using the font's renderer and the PoseStack's current transform.
        fr.m_271703_(
                line1,
                -w1 / 2f,
                -2f,
                0xFFFFFF,
                false,
                poseStack.m_85850_().m_252922_(),
                bufferSource,
                Font.DisplayMode.SEE_THROUGH,
                0,
                0xF000F0
        );
        // The second line sits 12 units below the first. Each line is centred on its own width,
        // uses SEE_THROUGH mode and uses packed light 0xF000F0 so it is not darkened.
        fr.m_271703_(
                line2,
                -w2 / 2f,
                10f,
                0xFFFFFF,
                false,
                poseStack.m_85850_().m_252922_(),
                bufferSource,
                Font.DisplayMode.SEE_THROUGH,
                0,
                0xF000F0
        );
        bufferSource.m_109911_();

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // Pops the entry pushed at the start of this method. No early return exists between them,
        // so the stack stays balanced.
        poseStack.m_85849_();
    }
}
