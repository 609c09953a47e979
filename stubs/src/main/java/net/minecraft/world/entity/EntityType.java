// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers each type but the player with Forge on load; the game also registers the player type.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> GIANT = register("giant", Mob::new, 12.0f, 100);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, 2.7f, 100);
    public static final EntityType<Mob> ELDER_GUARDIAN = register("elder_guardian", Mob::new, 2.0f, 80);
    public static final EntityType<Mob> VILLAGER = register("villager", Mob::new, 1.95f, 20);
    public static final EntityType<Mob> POLAR_BEAR = register("polar_bear", Mob::new, 1.4f, 30);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 1.95f, 20);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0);
    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player", null, 1.8f, 20);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float height;
    /**
     * Max health sits on the type here; the game gives it by entity attributes.
     */
    private final int maxHealth;

    private EntityType(String id, BiFunction<EntityType<T>, Level, T> factory, float height, int maxHealth) {
        this.id = id;
        this.factory = factory;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, float height, int maxHealth) {
        EntityType<T> type = new EntityType<>("minecraft:" + id, factory, height, maxHealth);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    public String id() { return id; }
    public float height() { return height; }
    public int maxHealth() { return maxHealth; }
}
