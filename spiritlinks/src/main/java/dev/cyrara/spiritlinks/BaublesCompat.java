/*
 * Copies, empties and refills a player's Curios equipped slots through reflection, so nothing here
 * links against the Curios API at compile time and each public entry point does nothing (or
 * returns null) when the "curios" mod is not loaded. All three operations walk the same chain:
 * CuriosApi.getCuriosInventory, then resolve, then orElse(null), then getEquippedCurios. Each
 * stops quietly at the first null link. snapshotBaubles produces an array of per-slot copies that
 * restoreBaubles later writes back by slot index. Entries that find no slot go to the player's
 * inventory. Reflection errors are caught and logged as warnings instead of propagating to the
 * caller.
 */
package dev.cyrara.spiritlinks;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

final class BaublesCompat {
  private BaublesCompat() {
  }

  // ----------------------------
  // Curios
  // ----------------------------

  static ItemStack[] snapshotBaubles(ServerPlayer p) {
    // A null player, an absent mod and a failed snapshot all give the same null result, and
    // restoreBaubles treats a null snapshot as nothing to restore.
    if (p == null)
      return null;

    if (ModList.get().isLoaded("curios")) {
      try {
        return snapshotCurios(p);
      } catch (Throwable t) {
        SpiritLinks.LOG.warn("SpiritLinks: error snapshotting Curios inventory", t);
      }
    }

    return null;
  }

  /**
   * Overwrites every equipped slot without keeping the old stacks, so anything not captured by
   * snapshotBaubles beforehand is lost.
   */
  static void clearBaubles(ServerPlayer p) {
    if (p == null)
      return;

    if (!ModList.get().isLoaded("curios"))
      return;

    try {
      Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
      Method getCurios = apiClass.getMethod("getCuriosInventory", LivingEntity.class);
      Object lazyOpt = getCurios.invoke(null, p);
      if (lazyOpt == null)
        return;

      Method resolve = lazyOpt.getClass().getMethod("resolve");
      Object opt = resolve.invoke(lazyOpt);
      if (opt == null)
        return;

      Method orElse = opt.getClass().getMethod("orElse", Object.class);
      Object handler = orElse.invoke(opt, (Object) null);
      if (handler == null)
        return;

      Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
      Object itemHandler = getEquipped.invoke(handler);
      if (itemHandler == null)
        return;

      Method getSlots = itemHandler.getClass().getMethod("getSlots");
      // The reflective result is unboxed from Integer; when it is zero the loop below writes
      // nothing.
      int slots = (int) getSlots.invoke(itemHandler);

      Method setStackInSlot = itemHandler.getClass().getMethod("setStackInSlot", int.class,
          ItemStack.class);
      for (int i = 0; i < slots; i++) {
        setStackInSlot.invoke(itemHandler, i, ItemStack.f_41583_);
      }
    } catch (Throwable t) {
      SpiritLinks.LOG.warn("SpiritLinks: error clearing Curios inventory", t);
    }
  }

  static void restoreBaubles(ServerPlayer p, ItemStack[] snap) {
    if (p == null)
      return;
    if (snap == null)
      return;

    // Counts the snapshot entries already written back into Curios slots; it stays 0 when the mod
    // is absent or restoreCurios throws, so the loop below then walks the whole snapshot.
    int placed = 0;
    if (ModList.get().isLoaded("curios")) {
      try {
        placed = restoreCurios(p, snap);
      } catch (Throwable t) {
        SpiritLinks.LOG.warn("SpiritLinks: error restoring Curios inventory", t);
      }
    }

    // Anything that could not be put back into a Curios slot goes to the inventory or is dropped
    for (int i = placed; i < snap.length; i++) {
      ItemStack s = snap[i];
      if (s == null || s.m_41619_())
        continue;
      // A copy is handed out so the snapshot array itself is left unchanged.
      ItemStack give = s.m_41777_();
      if (!p.m_150109_().m_36054_(give) && !give.m_41619_()) {
        p.m_36176_(give, false);
      }
    }
  }

  /**
   * Returns null rather than an empty array when there is no handler or zero slots, which makes
   * restoreBaubles skip entirely.
   */
  private static ItemStack[] snapshotCurios(ServerPlayer p) throws Exception {
    Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
    Method getCurios = apiClass.getMethod("getCuriosInventory", LivingEntity.class);
    Object lazyOpt = getCurios.invoke(null, p);
    if (lazyOpt == null)
      return null;

    Method resolve = lazyOpt.getClass().getMethod("resolve");
    Object opt = resolve.invoke(lazyOpt);
    if (opt == null)
      return null;

    Method orElse = opt.getClass().getMethod("orElse", Object.class);
    Object handler = orElse.invoke(opt, (Object) null);
    if (handler == null)
      return null;

    Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
    Object itemHandler = getEquipped.invoke(handler);
    if (itemHandler == null)
      return null;

    Method getSlots = itemHandler.getClass().getMethod("getSlots");
    int slots = (int) getSlots.invoke(itemHandler);
    if (slots <= 0)
      return null;

    Method getStackInSlot = itemHandler.getClass().getMethod("getStackInSlot", int.class);

    ItemStack[] out = new ItemStack[slots];
    for (int i = 0; i < slots; i++) {
      Object obj = getStackInSlot.invoke(itemHandler, i);
      // A slot that returns something other than an ItemStack is recorded as f_41583_ so every
      // array element is non-null.
      ItemStack s = obj instanceof ItemStack ? (ItemStack) obj : ItemStack.f_41583_;
      // Copies are stored so later changes to the equipped stacks do not alter the snapshot.
      out[i] = (s == null || s.m_41619_()) ? ItemStack.f_41583_ : s.m_41777_();
    }

    return out;
  }

  /**
   * The return value is the number of leading snapshot entries consumed, and restoreBaubles uses
   * it as the start index for its fallback loop.
   */
  private static int restoreCurios(ServerPlayer p, ItemStack[] snap) throws Exception {
    Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
    Method getCurios = apiClass.getMethod("getCuriosInventory", LivingEntity.class);
    Object lazyOpt = getCurios.invoke(null, p);
    if (lazyOpt == null)
      return 0;

    Method resolve = lazyOpt.getClass().getMethod("resolve");
    Object opt = resolve.invoke(lazyOpt);
    if (opt == null)
      return 0;

    Method orElse = opt.getClass().getMethod("orElse", Object.class);
    Object handler = orElse.invoke(opt, (Object) null);
    if (handler == null)
      return 0;

    Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
    Object itemHandler = getEquipped.invoke(handler);
    if (itemHandler == null)
      return 0;

    Method getSlots = itemHandler.getClass().getMethod("getSlots");
    int slots = (int) getSlots.invoke(itemHandler);
    if (slots <= 0)
      return 0;

    // A missing setStackInSlot is logged and turned into 0 here, so the caller routes every
    // snapshot entry to the inventory instead of receiving an exception.
    Method setStackInSlot = null;
    try {
      setStackInSlot = itemHandler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
    } catch (Throwable t) {
      SpiritLinks.LOG.warn("SpiritLinks: error resolving setStackInSlot method for Curios", t);
    }
    if (setStackInSlot == null)
      return 0;

    // Example: 4 slots and a 6-entry snapshot give n = 4, leaving entries 4 and 5 for the
    // fallback; 7 slots and 3 entries give n = 3, leaving slots 3 to 6 untouched.
    int n = Math.min(slots, snap.length);
    for (int i = 0; i < n; i++) {
      ItemStack s = snap[i];
      // Each slot gets its own copy, so the same snapshot could be restored again without sharing
      // stacks.
      ItemStack put = (s == null || s.m_41619_()) ? ItemStack.f_41583_ : s.m_41777_();
      setStackInSlot.invoke(itemHandler, i, put);
    }

    return n;
  }
}
