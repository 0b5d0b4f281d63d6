// Stand-in for Forge's IForgeRegistry: a registry of named entries.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public IForgeRegistry(ResourceLocation name) { this.name = name; }

    public V getValue(ResourceLocation id) { return entries.get(id); }
    /**
     * Allowed at any time here; Forge accepts it only during RegisterEvent.
     */
    public void register(ResourceLocation id, V value) { entries.put(id, value); }
}
