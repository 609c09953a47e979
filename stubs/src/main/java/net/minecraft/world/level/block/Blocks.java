// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A few vanilla blocks, registered by id. Any other id (a tomb such as gravestone:grave) is made
 * on demand as a plain solid block by {@link #byId}.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = register("air", new Block(false, FluidState.EMPTY));
    public static final Block f_50069_ = register("stone", new Block(true, FluidState.EMPTY));
    public static final Block f_49990_ = register("water", new Block(false, FluidState.WATER));

    private static Block register(String id, Block b) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), b);
        return b;
    }

    public static Block byId(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        Block b = ForgeRegistries.BLOCKS.getValue(rl);
        if (b == null) {
            b = new Block(true, FluidState.EMPTY);
            ForgeRegistries.BLOCKS.register(rl, b);
        }
        return b;
    }
}
