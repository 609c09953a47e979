// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots and 1 offhand slot. */
public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;

    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public int m_6643_() { return 41; }

    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> l : compartments) {
            if (slot < l.size()) return l.get(slot);
            slot -= l.size();
        }
        return ItemStack.f_41583_;
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    public void m_6211_() { for (NonNullList<ItemStack> l : compartments) l.clear(); }
    public void m_6596_() {}

    /**
     * Puts the stack into matching stacks with room, then into free main slots. What does not fit
     * stays in the given stack; returns whether any of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, stack) || s.m_41613_() >= s.m_41741_()) continue;
            int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
            s.m_41764_(s.m_41613_() + move);
            stack.m_41764_(stack.m_41613_() - move);
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            f_35974_.set(i, stack.m_41777_());
            stack.m_41764_(0);
        }
        return stack.m_41613_() < before;
    }
}
