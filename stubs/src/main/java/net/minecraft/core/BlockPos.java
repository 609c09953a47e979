// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public BlockPos m_7494_() { return new BlockPos(x, y + 1, z); }
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }

    @Override public boolean equals(Object o) { return o instanceof BlockPos b && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    /**
     * In this stub, BlockPos(1, 2, 3) prints as "1 2 3"; the game prints BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }
}
