// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before its value exists; bound when its
// DeferredRegister is filled, then usable as the value's Supplier and as its Holder.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(Holder.Reference<R> reference) {
        this.holder = reference;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        if (holder == null) throw new NullPointerException(key + " is read before the registries were filled");
        return holder.value();
    }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    /** Equal to any holder with the same registry key (so to the registry's own Holder.Reference for it). */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() { return key.hashCode(); }
}
