// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    public float m_21233_() { return m_6095_().maxHealth(); }
    public float m_21223_() { return health; }
    public void m_21153_(float hp) { health = Math.max(0f, Math.min(m_21233_(), hp)); }

    public boolean m_7292_(MobEffectInstance e) { effects.put(e.m_19544_(), e); return true; }
    public boolean m_21219_() { boolean had = !effects.isEmpty(); effects.clear(); return had; }
    public Collection<MobEffectInstance> m_21221_() { return effects.values(); }

    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }

    /**
     * Damage taken, as the game handles it: LivingAttackEvent, then LivingHurtEvent; either
     * cancelled, or an amount of 0, leaves the health as it is. Returns whether health was lost.
     */
    public boolean hurt(float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0f) return false;
        m_21153_(health - hurt.getAmount());
        if (health <= 0f) die();
        return true;
    }

    /** What happens at zero health; a plain mob is simply removed. */
    public void die() { m_146870_(); }
}
