// Stand-in for Minecraft's RegistryAccess: the registries a server holds (built-in ones plus datapack ones).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

    /** Adds (or replaces) a registry, e.g. the biome registry the host builds from data/. */
    public <T> void add(Registry<T> registry) {
        registries.put(registry.key().location(), registry);
    }

    /** A registry added here, else the built-in one under that key. */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = registries.get(key.location());
        if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
        if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) r;
    }
}
