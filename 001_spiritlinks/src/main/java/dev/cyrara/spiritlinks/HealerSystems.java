/*
 * Manages healer entities: marking them by UUID in SLData's stored set, spawning and removing
 * them, making them inert and unharmable, and counting each player's recent resurrections. Entity
 * methods bail out when the level's f_46443_ flag is set, so all work runs on the server level.
 * resTimes lives only in memory: recordRes appends millisecond stamps, getRecentResCount trims and
 * counts them, and the server tick handler prunes everything every 1200 END ticks. The attack
 * handler cancels any attack on a marked entity before lower-priority listeners act on it.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class HealerSystems {
    /**
     * Per-player deques of System.currentTimeMillis stamps, appended in time order so the head is
     * always the oldest; getRecentResCount relies on that to stop trimming at the first in-window
     * entry.
     */
    private final Map<UUID, Deque<Long>> resTimes = new HashMap<>();
    /**
     * Counts END-phase server ticks only, driving the periodic cleanup in onServerTick.
     */
    private int tickCounter = 0;

    /**
     * Membership is by entity UUID in SLData, not by entity type, so any entity can be a healer
     * and a respawned copy with a new UUID is not one.
     */
    public boolean isHealer(Entity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().f_46443_) return false;
        MinecraftServer server = e.m_9236_().m_7654_();
        if (server == null) return false;
        return SLData.get(server).isHealer(e.m_20148_());
    }

    /**
     * Returns the new marked state. Marking resets the name to "Spirit Healer" and reapplies the
     * flags; unmarking only sends a message and leaves the entity's name and flags as they were.
     */
    public boolean toggleHealer(ServerPlayer actor, Entity target) {
        if (actor == null || target == null || target.m_9236_() == null || target.m_9236_().f_46443_) return false;
        MinecraftServer server = actor.m_20194_();
        if (server == null) return false;
        SLData data = SLData.get(server);
        boolean now = data.toggleHealer(target.m_20148_());
        if (now) {
            configureHealerEntity(target, "Spirit Healer");
            actor.m_213846_(Component.m_237113_(GhostManager.color(SLConfig.messages.getHealerMarked())));
        } else {
            actor.m_213846_(Component.m_237113_(GhostManager.color(SLConfig.messages.getHealerUnmarked())));
        }
        return now;
    }

    /**
     * Order is create, position at the admin, configure, add to the level, then record the UUID;
     * the cast to ServerLevel depends on the f_46443_ check above.
     */
    public void spawnHealerAt(ServerPlayer admin, String kind, String customName) {
        if (admin == null || admin.m_9236_() == null || admin.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) admin.m_9236_();
        Entity spawned = createHealerEntity(level, kind);
        if (spawned == null) {
            admin.m_213846_(Component.m_237113_("Unknown healer type. Use: giant | golem | guardian | elder_guardian | villager | polar_bear"));
            return;
        }
        spawned.m_6034_(admin.m_20185_(), admin.m_20186_(), admin.m_20189_());
        // The name is trimmed here, so "  Bob " is shown as "Bob".
        String nm = (customName == null || customName.trim().isEmpty()) ? "Spirit Healer" : customName.trim();
        configureHealerEntity(spawned, nm);
        level.m_7967_(spawned);
        MinecraftServer server = admin.m_20194_();
        if (server != null) SLData.get(server).addHealer(spawned.m_20148_());
        admin.m_213846_(Component.m_237113_("Spawned & marked healer: " + nm));
    }

    /**
     * Finds the closest marked healer in the admin's level, drops its UUID from SLData, then calls
     * m_146870_ on the entity; returns false when none is found.
     */
    public boolean removeNearestHealer(ServerPlayer admin) {
        if (admin == null || admin.m_9236_() == null || admin.m_9236_().f_46443_) return false;
        MinecraftServer server = admin.m_20194_();
        if (server == null) return false;
        Entity nearest = findNearestMarkedHealer(admin);
        if (nearest == null) return false;
        SLData.get(server).removeHealer(nearest.m_20148_());
        nearest.m_146870_();
        return true;
    }

    /**
     * Scans every stored healer id and looks each up in the player's own level only, so ids of
     * unloaded entities or those in other levels are skipped. Squared distances are compared to
     * avoid a square root, and on a tie the first id met stays best.
     */
    public Entity findNearestMarkedHealer(ServerPlayer p) {
        if (p == null || p.m_9236_() == null || p.m_9236_().f_46443_) return null;
        MinecraftServer server = p.m_20194_();
        if (server == null) return null;
        SLData data = SLData.get(server);
        ServerLevel level = (ServerLevel) p.m_9236_();

        Entity best = null;
        double bestD2 = Double.MAX_VALUE;
        for (UUID id : data.getHealerIdsView()) {
            Entity e = level.m_8791_(id);
            if (e == null || e.m_213877_() || e.m_9236_() == null) continue;
            if (!e.m_9236_().m_46472_().equals(p.m_9236_().m_46472_())) continue;
            double d2 = e.m_20280_(p);
            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }
        return best;
    }

    /**
     * Drops stamps older than the cutoff and counts the rest. Example: window 300 s and now =
     * 1,000,000 ms give cutoff 700,000; stamps 650,000, 720,000, 990,000 leave two, so it returns
     * 2. An unknown player gets an empty deque, which the tick cleanup later removes.
     */
    public int getRecentResCount(UUID u, long windowSeconds) {
        if (u == null) return 0;
        long now = System.currentTimeMillis();
        long cutoff = now - windowSeconds * 1000L;
        Deque<Long> dq = resTimes.computeIfAbsent(u, k -> new ArrayDeque<>());
        while (!dq.isEmpty() && dq.peekFirst() < cutoff) dq.removeFirst();
        return dq.size();
    }

    public void recordRes(UUID u) {
        if (u == null) return;
        resTimes.computeIfAbsent(u, k -> new ArrayDeque<>()).addLast(System.currentTimeMillis());
    }


    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so tickCounter rises once per server tick and 1200 ticks at
        // 20 per second give the 60 seconds.
        if (e.phase != TickEvent.Phase.END) return;
        tickCounter++;
        if (tickCounter % 1200 != 0) return; // Clean every 60 seconds
        
        // Cleanup uses the window from SLConfig.scalingCosts, while getRecentResCount uses
        // whatever window its caller passes.
        long windowMs = SLConfig.scalingCosts.getWindowSeconds() * 1000L;
        resTimes.entrySet().removeIf(entry -> {
            // Removes stamps older than the window, then drops any player whose deque is left
            // empty so the map does not keep idle entries.
            entry.getValue().removeIf(time -> System.currentTimeMillis() - time > windowMs);
            return entry.getValue().isEmpty();
        });
    }

    /**
     * Runs at HIGHEST priority so the cancel is set before normal-priority listeners run; for Mobs
     * the three settings from configureHealerEntity are applied again on every attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHealerAttacked(LivingAttackEvent e) {
        Entity ent = e.getEntity();
        if (ent == null || ent.m_9236_() == null || ent.m_9236_().f_46443_) return;
        if (!isHealer(ent)) return;
        if (e.isCancelable()) e.setCanceled(true);
        if (ent instanceof Mob mob) {
            mob.m_21557_(true);
            ent.m_20225_(true);
            ent.m_20331_(true);
        }
    }

    /**
     * Maps an admin-typed kind, case-insensitively, to a vanilla entity id; "guardian" and
     * "elder_guardian" both give the elder guardian, and any other word returns null so
     * spawnHealerAt reports an unknown type.
     */
    private Entity createHealerEntity(Level level, String kind) {
        if (level == null || kind == null) return null;
        ResourceLocation id;
        switch (kind.toLowerCase(Locale.ROOT)) {
            case "giant" -> id = new ResourceLocation("minecraft", "giant");
            case "golem", "iron_golem" -> id = new ResourceLocation("minecraft", "iron_golem");
            case "guardian" -> id = new ResourceLocation("minecraft", "elder_guardian");
            case "elder_guardian" -> id = new ResourceLocation("minecraft", "elder_guardian");
            case "villager" -> id = new ResourceLocation("minecraft", "villager");
            case "polar_bear", "polarbear" -> id = new ResourceLocation("minecraft", "polar_bear");
            default -> { return null; }
        }
        // A registry miss also returns null, handled the same as an unknown kind.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        return type.m_20615_(level);
    }

    /**
     * Sets the given custom name and three boolean flags on any entity; for a Mob it also calls
     * m_21530_ and m_21557_(true), the latter wrapped so a failure is logged instead of aborting
     * the spawn or toggle.
     */
    private static void configureHealerEntity(Entity e, String name) {
        if (e == null) return;
        e.m_6593_(Component.m_237113_(name));
        e.m_20340_(true);
        e.m_20225_(true);
        e.m_20331_(true);
        if (e instanceof Mob mob) {
            mob.m_21530_();
            try { mob.m_21557_(true); } catch (Throwable t) { SpiritLinks.LOG.warn("SpiritLinks: error setting NoAI on healer entity", t); }
        }
    }
}
