/*
 * Registers the codec through which datapack biome modifier files can name the
 * feature-deduplicating modifier, and ties that register to the mod event bus.
 */
package dev.renlarix.core;

import com.mojang.serialization.MapCodec;

import dev.renlarix.world.DedupeFeaturesModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Registers mod-specific biome modifiers. */
public final class ModBiomeModifiers {
    private ModBiomeModifiers() {}

    /**
     * Entries here are serializers, not modifiers: a biome modifier JSON picks this codec by its
     * type sundered_firmament:dedupe_features.
     */
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "sundered_firmament");

    /** Codec for the biome modifier that removes duplicated features. */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<DedupeFeaturesModifier>> DEDUPE =
            TYPES.register("dedupe_features", () -> DedupeFeaturesModifier.CODEC);

    /**
     * Must be called with the mod bus or the codec is never registered.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
