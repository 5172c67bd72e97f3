// Stand-in for Minecraft's SavedData: per-level data saved through CompoundTag (kept in memory here).
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** Nothing is written to disk here, so there is nothing to mark. */
    public void setDirty() {}

    /** How to make the data fresh, and how to load it from a saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {}
}
