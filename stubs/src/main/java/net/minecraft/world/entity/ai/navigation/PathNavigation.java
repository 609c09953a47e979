// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

/** Where the mob is walking to; the mob steps toward it each tick. */
public class PathNavigation {
    private Vec3 target;
    private double speed;

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void m_26573_() { target = null; }
    public Vec3 target() { return target; }
    public double speed() { return speed; }
}
