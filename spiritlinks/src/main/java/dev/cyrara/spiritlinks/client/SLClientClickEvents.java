/*
 * Turns empty-hand clicks into rescue requests to the server, draws a death-marker line on the HUD
 * and a ghost vignette, and spawns breadcrumb particles toward a healer. Every handler only reads
 * the static ClientState fields and never writes them, so nothing happens until something else
 * records a death point (and, for particles, a healer target). The HUD text and the vignette hook
 * the Post phase of two different vanilla overlays. The particle cadence depends on a tick counter
 * held per instance.
 */
package dev.cyrara.spiritlinks.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.cyrara.spiritlinks.SLConfig;
import dev.cyrara.spiritlinks.net.MsgTryRescue;
import dev.cyrara.spiritlinks.net.SLNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public final class SLClientClickEvents {

    /**
     * Counts END-phase client ticks. It is incremented before any config or state check, so the
     * breadcrumb interval in onClientTick follows real ticks rather than only the ticks where
     * particles could spawn.
     */
    private int clientTick = 0;

    // Cached item stack used to render the skull icon.
    private final ItemStack skullIcon = new ItemStack(Items.f_42678_);

    @SubscribeEvent
    public void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty e) {
        if (e == null) return;
        // Only the main hand passes, so a click reported for both hands yields at most one request
        // from this handler.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        trySendRescueClick();
    }

    /**
     * Unlike the right-click handler, this one has no null or hand check before delegating.
     */
    @SubscribeEvent
    public void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty e) {
        // Sends a rescue attempt when the 'attack' button is clicked
        trySendRescueClick();
    }

    /**
     * Runs the checks in order (client objects present, no screen open, death point recorded, same
     * dimension), then sends the look-hit position or the player position. The client only filters
     * here; the packet is the actual rescue attempt.
     */
    private void trySendRescueClick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91080_ != null) return; // don't trigger when a screen is open
        // Only allow while we have an active death marker (simplest "near death point" heuristic available client-side)
        if (!ClientState.hasDeathPoint) return;
        // The dimension id string must equal ClientState.deathDim exactly, and deathDim defaults
        // to "minecraft:overworld". Any mismatch sends nothing.
        String pDim = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        if (!pDim.equals(ClientState.deathDim)) return;
        // Use current look target; fall back to player position
        Vec3 vec = null;
        // Any Throwable while reading the hit result leaves vec null, so the player-position
        // fallback below still applies.
        try {
            HitResult rtr = mc.f_91077_;
            if (rtr != null && rtr.m_82450_() != null) {
                vec = rtr.m_82450_();
            }
        } catch (Throwable t) {
            // ignore and fallback below
        }
        if (vec == null) {
            vec = new Vec3(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_());
        }
        // The packet carries only x, y and z. The dimension check above exists only on the client
        // side.
        SLNetwork.sendToServer(new MsgTryRescue(vec.f_82479_, vec.f_82480_, vec.f_82481_));
    }

    /** Death marker HUD text, drawn after the health bar overlay. */
    @SubscribeEvent
    public void onHud(RenderGuiOverlayEvent.Post e) {
        if (e == null) return;
        // Keying on one vanilla overlay's Post event draws the text once per frame, just after
        // that overlay.
        if (e.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) return;
        if (!SLConfig.client.deathMarker.isEnabled()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ClientState.hasDeathPoint) return;

        String label = SLConfig.client.deathMarker.getLabel();
        if (label == null || label.trim().isEmpty()) label = "Latest Death";
        String text = label;

        String pDim = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        // There are three outcomes. Same dimension with distance on gives, for example, dx=3,
        // dy=0, dz=4, producing "Latest Death 5.0m". A different dimension appends "(Dim
        // <deathDim>)". Same dimension with distance off shows the label alone.
        if (SLConfig.client.deathMarker.isShowDistance() && pDim.equals(ClientState.deathDim)) {
            double dx = mc.f_91074_.m_20185_() - ClientState.deathX;
            double dy = mc.f_91074_.m_20186_() - ClientState.deathY;
            double dz = mc.f_91074_.m_20189_() - ClientState.deathZ;
            double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
            text = label + " " + String.format(Locale.ROOT, "%.1fm", dist);
        } else if (!pDim.equals(ClientState.deathDim)) {
            text = label + " (Dim " + ClientState.deathDim + ")";
        }

        GuiGraphics gui = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int iconW = SLConfig.client.deathMarker.isShowIcon() ? 16 : 0;
        int pad = iconW > 0 ? 4 : 0;
        int textW = mc.f_91062_.m_92895_(text);
        int totalW = iconW + pad + textW;
        // Centres icon plus text horizontally. With sw=320, textW=80 and the icon on,
        // totalW=16+4+80=100, so x=110+xOffset. The y value starts at the screen height, so a
        // negative yOffset is what lifts the text on-screen. Only the top is clamped.
        int x = (sw - totalW) / 2 + SLConfig.client.deathMarker.getXOffset();
        int y = sh + SLConfig.client.deathMarker.getYOffset();
        // Clamp to avoid going off-screen too badly
        if (y < 2) y = 2;
        RenderSystem.enableBlend();
        int drawX = x;
        if (SLConfig.client.deathMarker.isShowIcon()) {
            try {
                // Draw item icon via vanilla helper
                gui.m_280480_(skullIcon, drawX, y - 4);
                // drawX advances only if the icon call returns normally. If it throws, the text
                // starts at x, while totalW still counted the icon width.
                drawX += 16 + pad;
            } catch (Throwable t) {
                // If item render fails for any reason, skip icon silently
            }
        }
        gui.m_280056_(mc.f_91062_, text, drawX, y, 0xFFFFFF, true);
        RenderSystem.disableBlend();
    }

    /** Ghost indicator: a pulsing full-screen vignette with gentle breathing. */
    @SubscribeEvent
    public void onGhostOverlay(RenderGuiOverlayEvent.Post e) {
        if (e == null) return;
        // Driven by hasDeathPoint rather than ClientState.isGhost, and it is not gated by any
        // config option.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (!ClientState.hasDeathPoint) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;

        GuiGraphics gui = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Slow breathing pulse to avoid flicker
        float pulse = (float) (Math.sin(System.currentTimeMillis() / 3000.0) * 0.5 + 0.5); // 0..1
        int baseAlpha = 60 + (int) (pulse * 30.0f); // 60..90
        // Band thickness is a sixth of the shorter screen side, never below 30. For example, a
        // 427×240 screen gives 240/6=40, and 160×120 gives 30.
        int edgeSize = Math.max(30, Math.min(sw, sh) / 6); // edge thickness
        drawVignette(gui, sw, sh, edgeSize, baseAlpha);

        // Small floating title at top
        int textAlpha = 100 + (int) (pulse * 80.0f); // 100..180
        // Puts the alpha in the top byte over RGB 0x8888CC, giving ARGB colour with alpha
        // 100..180.
        int textColor = (textAlpha << 24) | 0x8888CC;
        String ghostText = "You are a ghost...";
        int tw = mc.f_91062_.m_92895_(ghostText);
        gui.m_280056_(mc.f_91062_, ghostText, (sw - tw) / 2, 6, textColor, false);
    }

    /** Simple translucent vignette on edges. */
    private static void drawVignette(GuiGraphics gui, int sw, int sh, int edge, int alpha) {
        gui.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the winding order of each band's four vertices doesn't decide whether
        // it shows.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f m = gui.m_280168_().m_85850_().m_252922_();
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        // Four quads in position-colour format. Each band has the full alpha on the screen edge
        // and 0 on its inner edge, so it fades inward. Where horizontal and vertical bands
        // overlap, the corners blend twice and come out darker.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Top band
        v(bb, m, 0, 0, alpha);
        v(bb, m, 0, edge, 0);
        v(bb, m, sw, edge, 0);
        v(bb, m, sw, 0, alpha);
        // Bottom band
        v(bb, m, 0, sh - edge, 0);
        v(bb, m, 0, sh, alpha);
        v(bb, m, sw, sh, alpha);
        v(bb, m, sw, sh - edge, 0);
        // Left band
        v(bb, m, 0, 0, alpha);
        v(bb, m, 0, sh, alpha);
        v(bb, m, edge, sh, 0);
        v(bb, m, edge, 0, 0);
        //Right band
        v(bb, m, sw - edge, 0, 0);
        v(bb, m, sw - edge, sh, 0);
        v(bb, m, sw, sh, alpha);
        v(bb, m, sw, 0, alpha);
        t.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Every vertex gets the same dark RGB (5,5,16) and only its alpha varies. Positions go through
     * the current pose matrix at z=0.
     */
    private static void v(BufferBuilder bb, Matrix4f m, float x, float y, int alpha) {
        bb.m_252986_(m, x, y, 0).m_6122_(5, 5, 16, alpha).m_5752_();
    }

    /** Breadcrumb particles from player to healer. */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so each client tick advances clientTick once.
        if (e == null || e.phase != TickEvent.Phase.END) return;
        clientTick++;
        if (!SLConfig.client.breadcrumb.isEnabled()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.m_91104_()) return; // paused
        // Both a death point and a healer target are required, but the dimension guard below
        // compares with healerDim, not deathDim.
        if (!ClientState.hasDeathPoint || !ClientState.hasHealerTarget) return;
        String pDim = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        if (!pDim.equals(ClientState.healerDim)) return; // dimension guard
        // Clamped to at least 1 so the modulo never divides by zero.
        int every = Math.max(1, SLConfig.client.breadcrumb.getSpawnEveryTicks());
        if (clientTick % every != 0) return;

        double px = mc.f_91074_.m_20185_();
        // The start point is raised by 0.6 times the value from m_20206_ above the player's base
        // y.
        double py = mc.f_91074_.m_20186_() + mc.f_91074_.m_20206_() * 0.6;
        double pz = mc.f_91074_.m_20189_();
        double tx = ClientState.healerX;
        double ty = ClientState.healerY + 1.0; // aim slightly above ground
        double tz = ClientState.healerZ;
        double dx = tx - px, dy = ty - py, dz = tz - pz;
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // Besides skipping very short trails, this keeps dist well above 0 for the 1/dist below.
        if (dist < 2.0) return; // too close, skip
        double max = Math.max(2.0, SLConfig.client.breadcrumb.getMaxDistance());
        // Trails are capped at max, which is at least 2 blocks.
        double renderDist = Math.min(dist, max);
        double inv = 1.0 / dist;
        double ux = dx * inv, uy = dy * inv, uz = dz * inv;
        double step = Math.max(0.5, SLConfig.client.breadcrumb.getStep());
        // Particles are placed every step blocks along the unit direction, with step at least 0.5.
        // For example, dist=10, max=32 and step=1 give ten particles at t=1..10. With dist=100,
        // max=32 and step=2 there are sixteen, covering only the first 32 blocks.
        for (double t = step; t <= renderDist; t += step) {
            double bx = px + ux * t;
            double by = py + uy * t;
            double bz = pz + uz * t;
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_, bx, by, bz, 0.0, 0.0, 0.0);
        }
    }
}
