/*
 * Binds by reflection to the lucrpg mod: its capability, player data fields and stat-sync method,
 * the first time isAvailable is called. The stored handles are later used to cut a player's XP
 * within the current tier window and to damage inventory items. bootstrap runs at most once, and
 * any failure leaves available false, so applyRevivePenalty returns at once. scaledPenalty is
 * plain arithmetic and works whether or not the mod is present.
 */
package dev.cyrara.spiritlinks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional, *minimal-compile* integration with LucsemporiumRPG using reflection.
 * If lucrpg is not installed, all methods are safely no-ops.
 */
public final class LucRpgCompat {
    private static final Logger LOG = LoggerFactory.getLogger(LucRpgCompat.class);

    /**
     * init becomes true at the start of bootstrap, so a failed binding is never retried.
     */
    private static boolean init = false;
    private static boolean available = false;

    /**
     * The reflective handles below are all filled in by bootstrap and are read only after
     * available is true.
     */
    private static Object capabilityInstance;
    private static Method getCapabilityMethod;
    private static Method lazyOptOrElseMethod;

    private static Field xpField;
    private static Field xpWindowLoField;
    private static Field xpWindowHiField;
    private static Field dirtyField;
    private static Method sendStatsMethod;

    private LucRpgCompat() {}

    public static boolean isAvailable() {
        if (!init) bootstrap();
        return available;
    }

    private static synchronized void bootstrap() {
        if (init) return;
        init = true;
        available = false;

        // When the mod is not loaded, no class lookup is attempted and available stays false.
        if (!ModList.get().isLoaded("lucrpg")) {
            return;
        }

        try {
            // Get capability instance
            Class<?> capRpgClass = Class.forName("com.luc.lucrpg.data.CapRpg");
            // getField finds only public fields; the static capability is read with a null
            // receiver.
            Field capField = capRpgClass.getField("PLAYER_RPG");
            capabilityInstance = capField.get(null);

            // Get PlayerRpgData fields
            Class<?> dataClass = Class.forName("com.luc.lucrpg.data.PlayerRpgData");
            xpField = dataClass.getField("xp");
            xpWindowLoField = dataClass.getField("xpWindowLo");
            xpWindowHiField = dataClass.getField("xpWindowHi");
            dirtyField = dataClass.getField("dirty");

            // Get LazyOptional.orElse
            lazyOptOrElseMethod = LazyOptional.class.getMethod("orElse", Object.class);

            // Get sendStats method
            Class<?> networkClass = Class.forName("com.luc.lucrpg.net.Network");
            // The signature must match (ServerPlayer, PlayerRpgData) exactly or the lookup throws
            // and integration stays off.
            sendStatsMethod = networkClass.getMethod("sendStats", ServerPlayer.class, dataClass);

            // Reached only if every lookup above succeeded.
            available = true;
            LOG.info("SpiritLinks: LucsemporiumRPG integration enabled");
        } catch (Throwable t) {
            available = false;
            LOG.debug("SpiritLinks: LucsemporiumRPG not available ({})", t.getMessage());
        }
    }

    // ---------------------- Public API ----------------------

    /** Apply percent XP penalty within current tier and/or durability loss across the inventory; safe if lucrpg absent. */
    public static void applyRevivePenalty(ServerPlayer p, double penaltyPct, double durabilityPct) {
        if (!isAvailable() || p == null) return;
        // With both percentages zero or negative, nothing is read or synced.
        if (penaltyPct <= 0.0 && durabilityPct <= 0.0) return;

        try {
            // Get the capability from the player using the Capability instance
            @SuppressWarnings({"rawtypes", "unchecked"})
            LazyOptional<?> opt = p.getCapability((Capability) capabilityInstance);

            // orElse with proper method signature
            Object rpgData = lazyOptOrElseMethod.invoke(opt, (Object) null);
            // Without capability data the method returns before the durability step, so neither
            // penalty applies.
            if (rpgData == null) return;

            // XP math (lucrpg uses a tier window)
            int currentXp = xpField.getInt(rpgData);
            int windowLo = xpWindowLoField.getInt(rpgData);
            int windowHi = xpWindowHiField.getInt(rpgData);
            int xpInLevel = currentXp - windowLo;
            int levelRange = windowHi - windowLo;

            if (penaltyPct > 0.0 && xpInLevel > 0 && levelRange > 0) {
                // The loss is a share of the whole tier range, capped at 100%, and XP never drops
                // below windowLo. Example: lo 1000, hi 2000, xp 1300, pct 0.25 gives loss 250 and
                // new XP 1050; pct 0.5 gives loss 500, clamped to 1000, so the actual loss is 300.
                int xpLoss = (int)Math.ceil(levelRange * Math.min(1.0, penaltyPct));
                int newXp = Math.max(windowLo, currentXp - xpLoss);

                // Update XP field
                xpField.setInt(rpgData, newXp);
                dirtyField.setBoolean(rpgData, true);

                // Can be smaller than xpLoss because of the windowLo clamp, so the chat message
                // reports what was really taken.
                int actualLoss = currentXp - newXp;
                if (actualLoss > 0) {
                    p.m_213846_(Component.m_237113_("§c-" + actualLoss + " RPG XP §7(death penalty)"));
                }
            }

            // Durability penalty
            if (durabilityPct > 0.0) {
                // Runs whether or not the XP branch applied, as long as capability data exists.
                applyDurabilityLoss(p, durabilityPct);
            }

            // Sync to client
            sendStatsMethod.invoke(null, p, rpgData);

        } catch (Throwable t) {
            // The XP field may already have been written when a later call throws, in which case
            // sendStats is not reached.
            LOG.warn("SpiritLinks: Failed to apply LucRPG penalty", t);
        }
    }

    /** Optional scaling helper. Returns a penalty percentage. */
    public static double scaledPenalty(double basePct, double stepPct, double maxPct, int recentDeaths) {
        // The first recent death pays basePct and each further one adds stepPct, clamped to at
        // most maxPct and at least 0. Example: base 0.05, step 0.05, max 0.2: 3 deaths give 0.15,
        // 6 deaths give 0.2, 0 deaths give 0.05.
        double pct = basePct + (Math.max(0, recentDeaths - 1) * stepPct);
        return Math.min(maxPct, Math.max(0.0, pct));
    }

    // ---------------------- Helpers ----------------------

    private static void applyDurabilityLoss(ServerPlayer p, double pct) {
        // Each slot of the m_150109_ container is visited. Stacks with m_41763_ true gain
        // ceil(maxDmg × pct) damage, capped at maxDmg − 1. Example: maxDmg 250, pct 0.1, current
        // damage 240 gives 265, which is stored as 249.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack st = p.m_150109_().m_8020_(i);
            if (st.m_41619_()) continue;

            if (st.m_41763_()) {
                int maxDmg = st.m_41776_();
                int loss = (int)Math.ceil(maxDmg * pct);
                if (loss > 0) {
                    int newDamage = st.m_41773_() + loss;
                    if (newDamage >= maxDmg) {
                        st.m_41721_(maxDmg - 1);
                    } else {
                        st.m_41721_(newDamage);
                    }
                }
            }
        }
    }
}
