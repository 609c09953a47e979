// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** A few vanilla items, registered by id in ForgeRegistries.ITEMS. */
public final class Items {
    private Items() {}

    public static final Item f_41852_ = register("air", new Item(0, false));
    public static final Item f_42421_ = register("wooden_shovel", new Item(59, false));
    /**
     * Stack size follows from damage here, so milk buckets and potions stack to 64, while the game
     * stacks each to 1.
     */
    public static final Item f_42455_ = register("milk_bucket", new Item(0, false));
    public static final Item f_42678_ = register("skeleton_skull", new Item(0, false));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1561, false));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(240, 2));
    public static final Item SHIELD = register("shield", new Item(336, false));
    public static final Item BREAD = register("bread", new Item(0, true));
    public static final Item POTION = register("potion", new PotionItem());
    public static final Item STICK = register("stick", new Item(0, false));
    public static final Item DIRT = register("dirt", new Item(0, false));

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
