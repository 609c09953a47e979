// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat world from y -64 to 319: stone below y 64, air above, and any block placed on top of
 * that. It holds its entities in a plain list.
 */
public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final int GROUND = 64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public abstract MinecraftServer m_7654_();

    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_46749_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    public BlockState m_8055_(BlockPos pos) {
        BlockState st = placed.get(pos);
        if (st != null) return st;
        boolean ground = pos.m_123342_() < GROUND && pos.m_123342_() >= m_141937_();
        return (ground ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        placed.put(pos, state);
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_46597_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** The y above the highest block that is not air in that column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** Walks the ray in steps of 1/64 block; the first point inside a solid block is the hit. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int steps = (int) Math.ceil(d.m_82553_() * 64);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = steps == 0 ? from : from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = new BlockPos(Mth.m_14107_(p.f_82479_), Mth.m_14107_(p.f_82480_), Mth.m_14107_(p.f_82481_));
            if (m_8055_(pos).m_280296_()) return new BlockHitResult(p, pos, false);
        }
        return new BlockHitResult(to, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (cls.isInstance(e) && !e.m_213877_() && box.m_82390_(e.m_20182_())) out.add(cls.cast(e));
        }
        return out;
    }

    public boolean m_7967_(Entity e) {
        e.setLevel(this);
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    /** Takes over the placed blocks and the entities other than players of a saved level, as loading its world save does. */
    public void load(Level saved) {
        placed.putAll(saved.placed);
        for (Entity e : saved.entities()) if (!(e instanceof Player)) m_7967_(e);
    }

    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
