/*
 * Keeps track of which entities act as healers, stored in SLData by entity UUID. It spawns or
 * toggles healers, holds them near a stored home point, blocks attacks on non-player healers, and
 * counts recent revivals per UUID. toggleHealer and spawnHealerAt both name and configure the
 * entity and save its current position as home. tickHealerLeash reads that home every 40 server
 * ticks and moves strays back. resTimes is a map in memory from UUID to timestamp queues:
 * recordRes appends to it, getRecentResCount trims it, and the 1200-tick sweep in onServerTick
 * prunes it. The two @SubscribeEvent handlers run only once an instance is registered on the event
 * bus.
 */
package dev.cyrara.spiritlinks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Healer entity classification, marking, scaling, spawn, and AI safeguards. */
public final class HealerSystems {

    // -------------------- Fields --------------------
    private final Map<UUID, Deque<Long>> resTimes = new HashMap<>();
    /**
     * Counts END-phase server ticks only; the modulo checks in onServerTick use it to space out
     * the resTimes sweep and the leash pass.
     */
    private int tickCounter = 0;

    // -------------------- CustomNPCs detection --------------------

    private static boolean isCustomNpc(Entity e) {
        if (e == null) return false;
        try {
            // Only the runtime class's own fully qualified name is checked, lowercased with
            // Locale.ROOT, so a superclass in those packages does not make an entity match; any
            // failure counts as "not a CustomNPC".
            String cn = e.getClass().getName().toLowerCase(Locale.ROOT);
            return cn.contains("noppes.npcs") || cn.contains("customnpcs");
        } catch (Throwable t) { return false; }
    }

    // -------------------- Marking / core system --------------------

    public boolean isHealer(Entity e) {
        // Membership is looked up by UUID in SLData, not by entity instance; a null entity, a
        // missing level or a set f_46443_ flag all answer false without touching SLData.
        if (e == null || e.m_9236_() == null || e.m_9236_().f_46443_) return false;
        MinecraftServer server = e.m_9236_().m_7654_();
        if (server == null) return false;
        return SLData.get(server).isHealer(e.m_20148_());
    }

    public boolean toggleHealer(ServerPlayer actor, Entity target) {
        if (actor == null || target == null || target.m_9236_() == null || target.m_9236_().f_46443_) return false;
        MinecraftServer server = actor.m_20194_();
        if (server == null) return false;

        // When a healer is marked, it is configured and its current position is saved as home for
        // tickHealerLeash; unmarking only changes SLData membership, so the name and flags set by
        // configureHealerEntity stay on the entity.
        boolean now = SLData.get(server).toggleHealer(target.m_20148_());
        if (now) {
            configureHealerEntity(target, "Spirit Healer");
            SLData.get(server).setHealerHome(target.m_20148_(), target.m_20182_());
            actor.m_213846_(Component.m_237113_(GhostManager.color(SLConfig.messages.getHealerMarked())));
        } else {
            actor.m_213846_(Component.m_237113_(GhostManager.color(SLConfig.messages.getHealerUnmarked())));
        }
        return now;
    }

    // -------------------- Spawning / Removing / Finding --------------------

    public void spawnHealerAt(ServerPlayer admin, String kind, String customName) {
        if (admin == null) return;
        if (admin.m_9236_() == null || admin.m_9236_().f_46443_) return;
        ServerLevel w = (ServerLevel) admin.m_9236_();

        // Null here means the kind is not one of the aliases in createHealerEntity, or the
        // registry has no such type.
        Entity spawned = createHealerEntity(w, kind);
        if (spawned == null) {
            admin.m_213846_(Component.m_237113_("Unknown healer type. Use: giant | golem | guardian | elder_guardian | villager | polar_bear"));
            return;
        }

        // The position is set before the home is recorded below, so the saved home is the admin's
        // position at spawn time.
        spawned.m_6034_(admin.m_20185_(), admin.m_20186_(), admin.m_20189_());
        // A blank or whitespace-only name falls back to "Spirit Healer"; for example "  Ayla "
        // becomes "Ayla".
        String nm = (customName == null || customName.trim().isEmpty()) ? "Spirit Healer" : customName.trim();
        configureHealerEntity(spawned, nm);
        // The entity enters the world before it is marked, so if no server is found below it
        // exists unmarked and without a home.
        w.m_7967_(spawned);

        MinecraftServer server = admin.m_20194_();
        if (server != null) {
            SLData d = SLData.get(server);
            d.addHealer(spawned.m_20148_());
            d.setHealerHome(spawned.m_20148_(), spawned.m_20182_());
        }

        admin.m_213846_(Component.m_237113_("Spawned & marked healer: " + nm));
    }

    public boolean removeNearestHealer(ServerPlayer admin) {
        if (admin == null) return false;
        if (admin.m_9236_() == null || admin.m_9236_().f_46443_) return false;
        MinecraftServer server = admin.m_20194_();
        if (server == null) return false;

        Entity nearest = findNearestMarkedHealer(admin);
        if (nearest == null) return false;

        // The UUID is taken out of SLData before the entity is discarded, so the leash pass will
        // not look it up again.
        SLData.get(server).removeHealer(nearest.m_20148_());
        nearest.m_146870_();
        return true;
    }

    public Entity findNearestMarkedHealer(ServerPlayer p) {
        if (p == null) return null;
        if (p.m_9236_() == null || p.m_9236_().f_46443_) return null;
        MinecraftServer server = p.m_20194_();
        if (server == null) return null;

        SLData d = SLData.get(server);
        ServerLevel level = (ServerLevel) p.m_9236_();

        Entity best = null;
        double bestD2 = Double.MAX_VALUE;
        // Only the player's own ServerLevel is searched, so healers that are unloaded or in other
        // levels are skipped and null is returned when none is found; squared distances are
        // compared, and on a tie the first id seen wins.
        for (UUID id : d.getHealerIdsView()) {
            Entity e = level.m_8791_(id);
            if (e == null || e.m_213877_()) continue;
            if (e.m_9236_() == null) continue;
            if (!e.m_9236_().m_46472_().equals(p.m_9236_().m_46472_())) continue;

            double d2 = e.m_20280_(p);
            if (d2 < bestD2) { bestD2 = d2; best = e; }
        }
        return best;
    }

    // -------------------- Scaling helpers --------------------

    public int getRecentResCount(UUID u, long windowSeconds) {
        if (u == null) return 0;
        long now = System.currentTimeMillis();
        long cutoff = now - windowSeconds * 1000L;
        // Unknown UUIDs get an empty deque here, which the periodic sweep later removes. Trimming
        // from the front works because recordRes always appends the current time, keeping each
        // deque in ascending order. Example: windowSeconds 60 and now 100000 ms give cutoff 40000;
        // entries 30000, 50000, 90000 become 50000, 90000, so the result is 2.
        Deque<Long> dq = resTimes.computeIfAbsent(u, k -> new ArrayDeque<>());
        while (!dq.isEmpty() && dq.peekFirst() < cutoff) dq.removeFirst();
        return dq.size();
    }

    public void recordRes(UUID u) {
        if (u == null) return;
        resTimes.computeIfAbsent(u, k -> new ArrayDeque<>()).addLast(System.currentTimeMillis());
    }

    // -------------------- Tick --------------------

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires in both phases; ignoring START makes tickCounter advance once per
        // tick.
        if (e.phase != TickEvent.Phase.END) return;

        tickCounter++;

        // Clean res time maps every 60 seconds
        if (tickCounter % 1200 == 0) {
            // The window is re-read from config on each sweep. Unlike getRecentResCount, old times
            // are removed from anywhere in each deque, and a UUID whose deque empties is dropped
            // from the map.
            long windowMs = SLConfig.scalingCosts.getWindowSeconds() * 1000L;
            resTimes.entrySet().removeIf(entry -> {
                entry.getValue().removeIf(time -> System.currentTimeMillis() - time > windowMs);
                return entry.getValue().isEmpty();
            });
        }

        // Healer range enforcement (every 2 seconds)
        if (tickCounter % 40 == 0) {
            tickHealerLeash();
        }
    }

    private void tickHealerLeash() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        SLData data = SLData.get(server);
        for (UUID id : data.getHealerIdsView()) {
            // Every level is searched because healers may live in any dimension; healers whose
            // entities are not currently loaded are skipped and keep their stored home.
            Entity e = findEntityAcrossWorlds(id);
            if (e == null || e.m_213877_()) continue;

            // Skip CustomNPCs entirely
            if (isCustomNpc(e)) continue;

            Vec3 home = data.getHealerHome(id);
            if (home == null) {
                // If somehow no home was set, set it now at current position
                data.setHealerHome(id, e.m_20182_());
                // The home is adopted this pass and checked from the next pass onward.
                continue;
            }

            // Check horizontal distance from home (ignore Y axis)
            double dx = e.m_20185_() - home.f_82479_;
            double dz = e.m_20189_() - home.f_82481_;
            // Only the squared horizontal distance is compared, against 6.25, the square of 2.5.
            // Example: dx 2 and dz 2 give 8 and trigger a move; dx 1.5 and dz 1.5 give 4.5 and the
            // healer stays.
            double dist2 = dx * dx + dz * dz;

            // If more than 2.5 blocks from home, teleport directly to ~1 block from home
            if (dist2 > 6.25) {
                // Choose a random point 1 block from home (horizontal plane)
                double angle = Math.random() * 2.0 * Math.PI;
                double ox = Math.cos(angle) * 1.0;
                double oz = Math.sin(angle) * 1.0;
                // The target Y is the home's Y, so a healer is reset to home height when pulled,
                // but vertical drift alone never triggers a pull.
                e.m_6021_(home.f_82479_ + ox, home.f_82480_, home.f_82481_ + oz);
            }
        }
    }

    private Entity findEntityAcrossWorlds(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        // Returns the first live match in the order m_129785_ yields the levels.
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e != null && !e.m_213877_()) return e;
        }
        return null;
    }

    // -------------------- Protection: Healers cannot be attacked --------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHealerAttacked(LivingAttackEvent e) {
        // Players are excluded even when their UUID is marked; at HIGHEST priority the cancel
        // happens before normal-priority listeners run.
        if (!(e.getEntity() instanceof LivingEntity) || e.getEntity() instanceof Player) return;
        if (e.getEntity().m_9236_() == null || e.getEntity().m_9236_().f_46443_) return;
        if (!isHealer(e.getEntity())) return;
        if (e.isCancelable()) e.setCanceled(true);
    }

    // -------------------- Creation helpers --------------------

    private Entity createHealerEntity(Level w, String kind) {
        if (w == null || kind == null) return null;
        ResourceLocation id;
        // Matching ignores case; "guardian" and "elder_guardian" both give the elder guardian, and
        // any other string returns null before the registry is consulted.
        switch (kind.toLowerCase(Locale.ROOT)) {
            case "giant" -> id = new ResourceLocation("minecraft", "giant");
            case "golem", "iron_golem" -> id = new ResourceLocation("minecraft", "iron_golem");
            case "guardian", "elder_guardian" -> id = new ResourceLocation("minecraft", "elder_guardian");
            case "villager" -> id = new ResourceLocation("minecraft", "villager");
            case "polar_bear", "polarbear" -> id = new ResourceLocation("minecraft", "polar_bear");
            default -> { return null; }
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        return type.m_20615_(w);
    }

    /** Configure a healer entity with proper settings. Preserves roaming behavior. */
    private static void configureHealerEntity(Entity e, String name) {
        // Name and three boolean flags are set on every entity, and m_21530_ is called only on Mob
        // instances; the CustomNPC branch changes only the log text.
        if (e == null) return;
        e.m_6593_(Component.m_237113_(name));
        e.m_20340_(true);
        e.m_20225_(true);
        e.m_20331_(true);

        if (e instanceof Mob mob) {
            mob.m_21530_();

            if (isCustomNpc(e)) {
                SpiritLinks.LOG.info("SpiritLinks: Marked CustomNPC as Spirit Healer (AI preserved): {}", name);
            } else {
                // For vanilla mobs, let them keep their default goals and behaviors
                SpiritLinks.LOG.info("SpiritLinks: Marked entity as Spirit Healer (roaming enabled): {}", name);
            }
        }
    }
}
