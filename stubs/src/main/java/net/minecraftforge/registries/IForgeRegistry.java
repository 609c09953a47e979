// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Values by id. The class that registers the vanilla entries is loaded on first use. */
public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new LinkedHashMap<>();
    private final String bootstrap;

    IForgeRegistry(String bootstrap) { this.bootstrap = bootstrap; }

    private void boot() {
        if (bootstrap == null) return;
        try { Class.forName(bootstrap); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    public void register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    public V getValue(ResourceLocation id) { boot(); return byId.get(id); }
    public ResourceLocation getKey(V value) { boot(); return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { boot(); return byId.containsKey(id); }
    public Set<ResourceLocation> getKeys() { boot(); return byId.keySet(); }
}
