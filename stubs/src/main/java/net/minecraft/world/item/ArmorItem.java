// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.item;

/** Worn in the armour slot of its index: 0 feet, 1 legs, 2 chest, 3 head. */
public class ArmorItem extends Item {
    private final int slot;

    public ArmorItem(int maxDamage, int slot) {
        super(maxDamage, false);
        this.slot = slot;
    }

    public int armorSlot() { return slot; }
}
