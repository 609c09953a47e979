// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public void m_6885_() {}

    public abstract boolean m_7500_();
    public abstract boolean m_5833_();
    public void m_213846_(Component message) {}

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** Points from this level to the next, by the game's formula. */
    public int m_36323_() {
        if (f_36078_ >= 30) return 112 + (f_36078_ - 30) * 9;
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    public void m_6749_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
        if (f_36078_ == 0) { f_36080_ = 0f; f_36079_ = 0; }
    }

    /** Adds points to the progress, levelling up each time it fills. */
    public void m_6756_(int points) {
        // Unlike the game, adds no score, lets the total drop below zero and never takes levels
        // away, leaving negative progress instead.
        f_36079_ = (int) Math.min(Integer.MAX_VALUE, (long) f_36079_ + points);
        long left = Math.round(f_36080_ * m_36323_()) + (long) points;
        while (left >= m_36323_()) {
            left -= m_36323_();
            m_6749_(1);
        }
        f_36080_ = (float) left / m_36323_();
    }

    /** Throws the stack into the world in front of the player. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        // Unlike the game, drops the item at the feet, with no throw motion or pickup delay.
        if (stack.m_41619_() || m_9236_() == null) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().m_7967_(e);
        return e;
    }
}
