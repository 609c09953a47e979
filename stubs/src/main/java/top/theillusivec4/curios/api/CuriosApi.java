// Stand-in for the Curios mod: the real mod supplies this class at run time.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

public final class CuriosApi {
    /** The capability the Curios mod attaches each player's handler under. */
    public static final Capability<Handler> INVENTORY = new Capability<>("curios:inventory");

    private CuriosApi() {}

    public static LazyOptional<Handler> getCuriosInventory(LivingEntity entity) { return entity.getCapability(INVENTORY); }

    /** One player's curios: the worn stacks, one per slot. */
    public static final class Handler {
        private final Player owner;
        private ItemStackHandler equipped;

        public Handler(Player owner, int slots) {
            this.owner = owner;
            equipped = new ItemStackHandler(slots);
        }

        public ItemStackHandler getEquippedCurios() { return equipped; }

        /** A new slot count; a curio in a slot that goes is given back to the player, or dropped. */
        public void setSlots(int slots) {
            ItemStackHandler old = equipped;
            equipped = new ItemStackHandler(slots);
            for (int i = 0; i < old.getSlots(); i++) {
                ItemStack s = old.getStackInSlot(i);
                if (i < slots) equipped.setStackInSlot(i, s);
                else if (!s.m_41619_() && !owner.m_150109_().m_36054_(s)) owner.m_36176_(s, false);
            }
        }
    }
}
