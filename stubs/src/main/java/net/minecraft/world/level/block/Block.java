// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean solid, FluidState fluid) { this.defaultState = new BlockState(this, solid, fluid); }

    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this)); }
}
