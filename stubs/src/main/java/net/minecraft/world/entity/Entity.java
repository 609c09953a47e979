// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Holds position, rotation, flags and capabilities in plain fields, far fewer than the game's
 * entity.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public int f_19797_;
    public float f_19789_;
    private boolean removed, silent, invulnerable, customNameVisible, shiftKeyDown;
    private Component customName;
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // As Forge gathers capabilities: mods attach their data to the entity being made.
        MinecraftForge.EVENT_BUS.post(new AttachCapabilitiesEvent<>(this));
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public net.minecraft.core.BlockPos m_20183_() { return net.minecraft.core.BlockPos.m_274561_(x, y, z); }
    /**
     * Sets only the fields; the game's setPos also rebuilds the bounding box.
     */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_20206_() { return type.height(); }
    public double m_20280_(Entity o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }

    /**
     * Eye height is 0.9 of the height for every type and the tick fraction is ignored; the game's
     * default is 0.85 and it interpolates from the old position.
     */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, y + type.height() * 0.9, z); }

    /** The look direction from the rotation, in degrees: yaw 0 looks south (+z), pitch 90 down. */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; }

    public void m_6593_(Component name) { customName = name; }
    public Component m_7770_() { return customName; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_20310_(int level) { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }

    /** One game tick: the old position is kept for interpolation and the tick count advances. */
    public void m_8119_() {
        // The game's tick also runs fire, water and portal checks, which this stub skips.
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19797_++;
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        Object v = capabilities.get(cap);
        return v == null ? LazyOptional.empty() : LazyOptional.of(() -> (T) v);
    }

    /** What AttachCapabilitiesEvent hands a mod to attach its data with. */
    public <T> void attachCapability(Capability<T> cap, T value) { capabilities.put(cap, value); }

    public String describe() {
        String name = customName != null ? " \"" + customName.getString() + "\"" : "";
        return type.id() + name + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", x, y, z);
    }
}
