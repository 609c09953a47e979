// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps SavedData by name. What a previous server saved is handed in as tags, and is read through
 * the load function the first time a name is asked for.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;

    public DimensionDataStorage(Map<String, CompoundTag> saved) { this.saved = new HashMap<>(saved); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag tag = saved.remove(name);
            d = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Saves each piece of data with m_7176_, as the game does when the world is saved. */
    public Map<String, CompoundTag> m_78151_() {
        Map<String, CompoundTag> out = new HashMap<>(saved);
        cache.forEach((name, d) -> {
            CompoundTag file = new CompoundTag();
            file.m_128365_("data", d.m_7176_(new CompoundTag()));
            out.put(name, file);
            d.m_77760_(false);
        });
        return out;
    }
}
