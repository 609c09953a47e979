// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.item;

public class Item {
    private final int maxDamage;
    private final boolean edible;

    public Item(int maxDamage, boolean edible) {
        this.maxDamage = maxDamage;
        this.edible = edible;
    }

    public boolean m_41472_() { return edible; }
    public int m_41462_() { return maxDamage; }
    public int m_41459_() { return maxDamage > 0 ? 1 : 64; }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this)); }
}
