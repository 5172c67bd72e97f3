// Stand-in for NeoForge's BiomeModifiers: the built-in biome modifier neoforge:add_features.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Only add_features is given here; NeoForge's class also has remove_features, add_spawns and other
 * built-in modifiers.
 */
public final class BiomeModifiers {
    private BiomeModifiers() {}

    /** A string or a list of strings, as biome and feature references are written in JSON. */
    private static final Codec<List<String>> ONE_OR_MANY = new Codec<>() {
        @Override
        public <T> DataResult<List<String>> parse(DynamicOps<T> ops, T input) {
            DataResult<String> single = ops.getStringValue(input);
            if (single.isSuccess()) return single.map(List::of);
            return Codec.STRING.listOf().parse(ops, input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<String> value) {
            return Codec.STRING.listOf().encodeStart(ops, value);
        }
    };

    /**
     * An unknown step name throws IllegalArgumentException from valueOf, where the game's
     * Decoration.CODEC returns a decode error.
     */
    private static final Codec<GenerationStep.Decoration> STEP = Codec.STRING.xmap(
            name -> GenerationStep.Decoration.valueOf(name.toUpperCase(Locale.ROOT)),
            step -> step.name().toLowerCase(Locale.ROOT));

    /**
     * Adds placed features to the biomes named (each entry a biome id or "#" and a biome tag) in one decoration step,
     * during the ADD phase. The features are looked up in the running server's placed feature registry.
     */
    public record AddFeaturesBiomeModifier(List<String> biomes, List<String> features, GenerationStep.Decoration step)
            implements BiomeModifier {
        /**
         * Biomes and features stay strings until modify runs; NeoForge's record holds HolderSets
         * resolved while the datapack loads, so unknown ids fail there.
         */
        public static final MapCodec<AddFeaturesBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
                ONE_OR_MANY.fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
                ONE_OR_MANY.fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
                STEP.fieldOf("step").forGetter(AddFeaturesBiomeModifier::step)
        ).apply(builder, AddFeaturesBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase != Phase.ADD || !selects(biome)) return;
            var registry = ServerLifecycleHooks.getCurrentServer().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
            for (String feature : features) {
                Holder<PlacedFeature> holder = registry.getHolder(ResourceLocation.parse(feature))
                        .orElseThrow(() -> new IllegalStateException("Unknown placed feature " + feature));
                builder.getGenerationSettings().addFeature(step, holder);
            }
        }

        private boolean selects(Holder<Biome> biome) {
            for (String entry : biomes) {
                if (entry.startsWith("#")) {
                    if (biome.is(TagKey.create(Registries.BIOME, ResourceLocation.parse(entry.substring(1))))) return true;
                } else if (biome.unwrapKey().map(k -> k.location().equals(ResourceLocation.parse(entry))).orElse(false)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }
}
