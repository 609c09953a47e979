// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.server.level;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Holds its server and saved data; lookup by id scans all entities, where the game indexes them.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
}
