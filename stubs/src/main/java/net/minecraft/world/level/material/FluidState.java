// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);
    private final boolean empty;
    private FluidState(boolean empty) { this.empty = empty; }
    public boolean m_76178_() { return empty; }
}
