/*
 * Turns a ghost's main-hand right-click or block left-click into a rescue attempt at the clicked
 * point. Three highest-priority listeners forward to one gate, which filters the event, works out
 * a world position and asks the shared GhostManager to rescue there. Only a successful rescue
 * cancels the event, so clicks that rescue nothing still reach other handlers.
 */
package dev.cyrara.spiritlinks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Click-to-rescue: when a ghost right-clicks (or attacks) anywhere,
 * a rescue is attempted at the clicked position. If it succeeds,
 * the interaction is canceled.
 */
public final class RescueNearDeath {

    /**
     * Supplied by the constructor; it decides who is a ghost and also carries out the rescue.
     */
    private final GhostManager ghosts;

    public RescueNearDeath(GhostManager ghosts) {
        this.ghosts = ghosts;
    }

    /**
     * HIGHEST priority lets a successful rescue cancel the click before lower-priority listeners
     * act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) { handle(e); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem e) { handle(e); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) { handle(e); }

    /**
     * This is the shared gate for every click event. It does nothing unless the player is a
     * server-side ServerPlayer ghost and rescue is enabled. The event is canceled only when the
     * rescue succeeds.
     */
    @SuppressWarnings({ "null", "deprecation" })
    private void handle(PlayerInteractEvent e) {
        if (e == null) return;
        if (e.getEntity() == null || e.getEntity().m_9236_() == null) return;
        if (e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;

        if (!SLConfig.rescue.isEnabled()) return;

        // Right-click events can fire once for each hand, so keeping only the main hand stops one
        // click from trying two rescues. Left clicks are not filtered by hand.
        if (e instanceof PlayerInteractEvent.RightClickBlock) {
            if (((PlayerInteractEvent.RightClickBlock) e).getHand() != InteractionHand.MAIN_HAND) return;
        } else if (e instanceof PlayerInteractEvent.RightClickItem) {
            if (((PlayerInteractEvent.RightClickItem) e).getHand() != InteractionHand.MAIN_HAND) return;
        }

        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (!ghosts.isGhost(p)) return;
        if (!(p.m_9236_() instanceof ServerLevel)) return;

        ServerLevel w = (ServerLevel) p.m_9236_();
        // resolveClickVec returns null only for a null player, which the cast above rules out, so
        // the rescue always gets a position.
        Vec3 click = resolveClickVec(p, e, w);

        boolean rescued = ghosts.tryRescueAtClick(p, click);
        if (!rescued) return;

        if (e.isCancelable()) {
            e.setCanceled(true);
            // Any Throwable from setting the result is swallowed, so the event stays canceled even
            // if that call fails.
            try {
                e.setCancellationResult(InteractionResult.SUCCESS);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Prefers the most exact data. A block right-click uses its hit vector, or else the block
     * centre: pos (10, 64, -3) gives (10.5, 64.5, -2.5). Item right-clicks carry neither, so they
     * fall through to the ray trace.
     */
    private Vec3 resolveClickVec(ServerPlayer p, PlayerInteractEvent e, ServerLevel w) {
        if (p == null) return null;
        if (e instanceof PlayerInteractEvent.RightClickBlock) {
            PlayerInteractEvent.RightClickBlock rcb = (PlayerInteractEvent.RightClickBlock) e;
            Vec3 hit = null;
            try { hit = rcb.getHitVec().m_82450_(); } catch (Throwable ignored) {}
            if (hit != null) return hit;
            BlockPos pos = rcb.getPos();
            if (pos != null) return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }
        if (e instanceof PlayerInteractEvent.LeftClickBlock) {
            BlockPos pos = ((PlayerInteractEvent.LeftClickBlock) e).getPos();
            if (pos != null) return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }

        // Fallback: ray-trace from player
        if (w == null) return new Vec3(p.m_20185_(), p.m_20186_(), p.m_20189_());
        Vec3 eyes = p.m_20299_(1.0f);
        Vec3 look = p.m_20252_(1.0f);
        // The end point is the eye position moved 64 times along the look vector.
        double reach = 64.0;
        Vec3 end = new Vec3(
                eyes.f_82479_ + look.f_82479_ * reach,
                eyes.f_82480_ + look.f_82480_ * reach,
                eyes.f_82481_ + look.f_82481_ * reach
        );
        // Collision shapes stop the trace and fluids are ignored, so a point under water can still
        // be hit.
        BlockHitResult rt = w.m_45547_(new ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (rt.m_6662_() != HitResult.Type.MISS) {
            if (rt.m_82450_() != null) return rt.m_82450_();
            if (rt.m_82425_() != null) {
                BlockPos pos = rt.m_82425_();
                return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            }
        }
        // A miss, or a hit with no position, falls back to the player's own coordinates.
        return new Vec3(p.m_20185_(), p.m_20186_(), p.m_20189_());
    }
}
