package dev.cyrara.spiritlinks;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Click-to-rescue: when a ghost right-clicks (or attacks) anywhere,
 * a rescue is attempted at the clicked position. If it succeeds,
 * the interaction is canceled.
 */
public final class RescueNearDeath {

    private final GhostManager ghosts;

    public RescueNearDeath(GhostManager ghosts) {
        this.ghosts = ghosts;
    }

    /**
     * All three click events run at HIGHEST priority so that a successful rescue can cancel the
     * click before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) { handle(e); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem e) { handle(e); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) { handle(e); }

    /**
     * This is the shared gate for every click event. It does nothing unless the player is a
     * server-side EntityPlayerMP ghost and rescue is enabled. The event is canceled only when the
     * rescue succeeds.
     */
    @SuppressWarnings({ "null", "deprecation" })
    private void handle(PlayerInteractEvent e) {
        if (e == null) return;
        if (e.getEntityPlayer() == null || e.getEntityPlayer().field_70170_p == null) return;
        if (e.getEntityPlayer().field_70170_p.field_72995_K) return;
        if (!(e.getEntityPlayer() instanceof net.minecraft.entity.player.EntityPlayerMP)) return;

        if (!SLConfig.rescue.enabled) return;

        // Right-click events fire once per hand, so only MAIN_HAND is handled to keep it to one
        // rescue attempt per click. LeftClickBlock has no hand check.
        if (e instanceof PlayerInteractEvent.RightClickBlock) {
            if (((PlayerInteractEvent.RightClickBlock) e).getHand() != EnumHand.MAIN_HAND) return;
        } else if (e instanceof PlayerInteractEvent.RightClickItem) {
            if (((PlayerInteractEvent.RightClickItem) e).getHand() != EnumHand.MAIN_HAND) return;
        }

        EntityPlayerMP p = (EntityPlayerMP) e.getEntityPlayer();
        if (!ghosts.isGhost(p)) return;
        if (!(p.field_70170_p instanceof WorldServer)) return;

        WorldServer w = (WorldServer) p.field_70170_p;
        Vec3d click = resolveClickVec(p, e, w);

        boolean rescued = ghosts.tryRescueAtClick(p, click);
        if (!rescued) return;

        if (e.isCancelable()) {
            e.setCanceled(true);
            // Any failure here is ignored. The event is already canceled either way.
            try {
                e.setCancellationResult(EnumActionResult.SUCCESS);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The lookup order is: the exact hit vector, then the centre of the clicked block, then a ray
     * trace, then the fallback position. It returns null only when p is null. For example, a block
     * at (10, 64, -3) gives (10.5, 64.5, -2.5).
     */
    private Vec3d resolveClickVec(EntityPlayerMP p, PlayerInteractEvent e, WorldServer w) {
        if (p == null) return null;
        if (e instanceof PlayerInteractEvent.RightClickBlock) {
            PlayerInteractEvent.RightClickBlock rcb = (PlayerInteractEvent.RightClickBlock) e;
            Vec3d hit = null;
            try { hit = rcb.getHitVec(); } catch (Throwable ignored) {}
            if (hit != null) return hit;
            BlockPos pos = rcb.getPos();
            if (pos != null) return new Vec3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
        }
        if (e instanceof PlayerInteractEvent.LeftClickBlock) {
            BlockPos pos = ((PlayerInteractEvent.LeftClickBlock) e).getPos();
            if (pos != null) return new Vec3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
        }

        // Fallback: ray-trace from player
        if (w == null) return new Vec3d(p.field_70165_t, p.field_70163_u, p.field_70161_v);
        Vec3d eyes = p.func_174824_e(1.0f);
        Vec3d look = p.func_70676_i(1.0f);
        // The trace end is 64 times the look vector past the eyes, so blocks beyond that are not
        // found.
        double reach = 64.0;
        Vec3d end = new Vec3d(
                eyes.field_72450_a + look.field_72450_a * reach,
                eyes.field_72448_b + look.field_72448_b * reach,
                eyes.field_72449_c + look.field_72449_c * reach
        );
        RayTraceResult rt = w.func_147447_a(eyes, end, true, false, false);
        if (rt != null) {
            if (rt.field_72307_f != null) return rt.field_72307_f;
            if (rt.func_178782_a() != null) {
                BlockPos pos = rt.func_178782_a();
                return new Vec3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
            }
        }
        // Nothing was hit, so this uses the same fallback as when w is null.
        return new Vec3d(p.field_70165_t, p.field_70163_u, p.field_70161_v);
    }
}
