// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A hostile mob: each tick without a target it picks the nearest player within 16 blocks. */
public class Monster extends Mob {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_5448_() != null || m_9236_() == null) return;
        Player nearest = null;
        for (Player p : m_9236_().m_45976_(Player.class, new net.minecraft.world.phys.AABB(
                m_20185_() - 16, m_20186_() - 16, m_20189_() - 16, m_20185_() + 16, m_20186_() + 16, m_20189_() + 16))) {
            if (p.m_7500_() || p.m_5833_()) continue;
            if (nearest == null || m_20280_(p) < m_20280_(nearest)) nearest = p;
        }
        if (nearest != null) m_6710_(nearest);
    }
}
