// Stand-in for Minecraft's Registry: a map ResourceLocation <-> value, each entry a Holder.Reference.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; the hook vanilla constants, DeferredRegister and the host's datapack loading use. */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // Registries here never freeze. Minecraft's built-in registries refuse new entries once
        // frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** The value under that id, or null. */
    public T get(ResourceLocation id) {
        // An unknown id gives null for every registry here. Minecraft's defaulted registries, such
        // as items and blocks, give their default entry.
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    /** The id of that value, or null if it is not registered here. */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    /** The registered holder of that value, or a direct holder if it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> h : byId.values()) out.put(h.key(), h.value());
        return Collections.unmodifiableSet(out.entrySet());
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().collect(Collectors.toList()).iterator();
    }
}
