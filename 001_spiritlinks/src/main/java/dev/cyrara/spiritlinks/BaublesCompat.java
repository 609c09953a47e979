/*
 * Takes a copy of a player's equipped Curios slots and later writes such a copy back, reaching the
 * Curios API only through reflection so the mod is never linked against at compile time.
 * snapshotBaubles and restoreBaubles are the entry points; each first checks that "curios" is
 * loaded and logs and swallows any Throwable, so callers see either null or nothing happening.
 * Both private helpers walk the same chain: getCuriosInventory, resolve, orElse(null),
 * getEquippedCurios, then per-index slot access. Restore matches array entries to slots by
 * position, so a snapshot only lands where it came from if the slot layout is unchanged.
 */
package dev.cyrara.spiritlinks;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

final class BaublesCompat {
    private BaublesCompat() {}

    /**
     * Returns null for a null player, when Curios is absent, on any reflection error, or when the
     * chain yields nothing or zero slots, so callers must treat null as "nothing to restore".
     */
    static ItemStack[] snapshotBaubles(ServerPlayer player) {
        if (player == null) return null;
        // Only Curios is supported
        if (ModList.get().isLoaded("curios")) {
            try { return snapshotCurios(player); } catch (Throwable t) { SpiritLinks.LOG.warn("SpiritLinks: error snapshotting Curios inventory", t); }
        }
        return null;
    }

    /**
     * A null snapshot, as snapshotBaubles returns on every failure path, makes this a no-op that
     * leaves the current slots untouched.
     */
    static void restoreBaubles(ServerPlayer player, ItemStack[] snap) {
        if (player == null) return;
        if (snap == null) return;
        if (ModList.get().isLoaded("curios")) {
            try { restoreCurios(player, snap); } catch (Throwable t) { SpiritLinks.LOG.warn("SpiritLinks: error restoring Curios inventory", t); }
        }
    }

    // Curios is accessed via reflection so it stays an optional dependency
    private static ItemStack[] snapshotCurios(ServerPlayer player) throws Exception {
        Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
        Method getCurios = apiClass.getMethod("getCuriosInventory", LivingEntity.class);
        Object lazyOpt = getCurios.invoke(null, player);
        // Each link is null-checked and ends the snapshot with null; orElse(null) unwraps the
        // resolved optional into the handler or null.
        if (lazyOpt == null) return null;
        Method resolve = lazyOpt.getClass().getMethod("resolve");
        Object opt = resolve.invoke(lazyOpt);
        if (opt == null) return null;
        Method orElse = opt.getClass().getMethod("orElse", Object.class);
        Object handler = orElse.invoke(opt, (Object) null);
        if (handler == null) return null;
        Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
        Object itemHandler = getEquipped.invoke(handler);
        if (itemHandler == null) return null;
        Method getSlots = itemHandler.getClass().getMethod("getSlots");
        int slots = (int) getSlots.invoke(itemHandler);
        if (slots <= 0) return null;
        Method getStackInSlot = itemHandler.getClass().getMethod("getStackInSlot", int.class);
        ItemStack[] out = new ItemStack[slots];
        for (int i = 0; i < slots; i++) {
            Object obj = getStackInSlot.invoke(itemHandler, i);
            // A slot result that is not an ItemStack is recorded as ItemStack.f_41583_ instead of
            // failing the cast.
            ItemStack s = obj instanceof ItemStack ? (ItemStack) obj : ItemStack.f_41583_;
            // Null or m_41619_ stacks become f_41583_; the rest are stored as the result of
            // m_41777_ rather than the slot's own object.
            out[i] = s == null || s.m_41619_() ? ItemStack.f_41583_ : s.m_41777_();
        }
        return out;
    }

    private static void restoreCurios(ServerPlayer player, ItemStack[] snap) throws Exception {
        Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
        Method getCurios = apiClass.getMethod("getCuriosInventory", LivingEntity.class);
        Object lazyOpt = getCurios.invoke(null, player);
        if (lazyOpt == null) return;
        Method resolve = lazyOpt.getClass().getMethod("resolve");
        Object opt = resolve.invoke(lazyOpt);
        if (opt == null) return;
        Method orElse = opt.getClass().getMethod("orElse", Object.class);
        Object handler = orElse.invoke(opt, (Object) null);
        if (handler == null) return;
        Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
        Object itemHandler = getEquipped.invoke(handler);
        if (itemHandler == null) return;
        Method getSlots = itemHandler.getClass().getMethod("getSlots");
        int slots = (int) getSlots.invoke(itemHandler);
        if (slots <= 0) return;
        Method setStackInSlot = null;
        // Not finding setStackInSlot is logged here and ends the restore before any slot is
        // written.
        try { setStackInSlot = itemHandler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class); } catch (Throwable t) { SpiritLinks.LOG.warn("SpiritLinks: error resolving setStackInSlot method for Curios", t); }
        if (setStackInSlot == null) return;
        // Writes only the overlap: with 5 slots and a 7-entry snapshot, slots 0–4 are set and
        // entries 5–6 are ignored; with 7 slots and 5 entries, slots 5–6 keep what they hold.
        int n = Math.min(slots, snap.length);
        for (int i = 0; i < n; i++) {
            ItemStack s = snap[i];
            ItemStack put = s == null || s.m_41619_() ? ItemStack.f_41583_ : s.m_41777_();
            setStackInSlot.invoke(itemHandler, i, put);
        }
    }
}
