// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean persistenceRequired;
    private final PathNavigation navigation = new PathNavigation();

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity m_5448_() { return target; }

    /** As Forge does: the change is posted as LivingChangeTargetEvent and kept unless cancelled. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent e = new LivingChangeTargetEvent(this, newTarget);
        if (!MinecraftForge.EVENT_BUS.post(e)) target = e.getNewTarget();
    }

    public void m_21530_() { persistenceRequired = true; }
    public PathNavigation m_21573_() { return navigation; }

    /** Walks toward the navigation target, a quarter block per tick at speed 1. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 t = navigation.target();
        if (t == null) return;
        double dx = t.f_82479_ - m_20185_(), dz = t.f_82481_ - m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz), step = 0.25 * navigation.speed();
        if (d <= step) { m_6034_(t.f_82479_, t.f_82480_, t.f_82481_); navigation.m_26573_(); return; }
        m_6034_(m_20185_() + dx / d * step, t.f_82480_, m_20189_() + dz / d * step);
    }
}
