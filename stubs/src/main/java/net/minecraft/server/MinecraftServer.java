// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server: an overworld and a nether, its players and its commands. The overworld's saved data
 * from a previous run is handed in as tags, as a world folder would hand them in.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Map<String, CompoundTag> savedData) {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, savedData));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new HashMap<>()));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public Commands m_129892_() { return commands; }
    public List<ServerPlayer> players() { return players; }

    /** PlayerLoggedInEvent after the player stands in its level. */
    public void login(ServerPlayer p) {
        if (p.m_9236_() instanceof ServerLevel l && l.m_7654_() == this) l.m_7967_(p);
        else m_129783_().m_7967_(p);
        players.add(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    public void logout(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        players.remove(p);
        p.m_9236_().removeEntity(p);
    }

    /** ServerTickEvent START, each player's PlayerTickEvent around its tick, the mobs, then END. */
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerPlayer p : List.copyOf(players)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        for (ServerLevel l : levels.values()) {
            for (Entity e : List.copyOf(l.entities())) if (!(e instanceof ServerPlayer)) e.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Logs everyone out and saves the overworld's data, as the game does when it stops. */
    public Map<String, CompoundTag> stop() {
        for (ServerPlayer p : List.copyOf(players)) logout(p);
        ServerLifecycleHooks.setCurrentServer(null);
        return m_129783_().m_8895_().m_78151_();
    }
}
