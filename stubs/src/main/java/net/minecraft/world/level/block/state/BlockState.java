// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean solid;
    private final FluidState fluid;

    public BlockState(Block block, boolean solid, FluidState fluid) {
        this.block = block;
        this.solid = solid;
        this.fluid = fluid;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    /**
     * Cave and void air are not air here, unlike the game.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public boolean m_280296_() { return solid; }
    public FluidState m_60819_() { return fluid; }
}
