// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem() { super(0, false); }
}
