// Stand-in for NeoForge's BiomeModifier: a datapack-defined change to biomes, applied phase by phase at server start.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface BiomeModifier {
    /** A modifier as written in data/<ns>/neoforge/biome_modifier/*.json: "type" names its registered codec. */
    Codec<BiomeModifier> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<BiomeModifier> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T type = map.get("type");
                if (type == null) return DataResult.error(() -> "Biome modifier without a type");
                return ops.getStringValue(type).flatMap(name -> {
                    ResourceLocation id = ResourceLocation.tryParse(name);
                    MapCodec<? extends BiomeModifier> codec = id == null ? null : NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(id);
                    if (codec == null) return DataResult.error(() -> "Unknown biome modifier type " + name);
                    Map<String, T> fields = new LinkedHashMap<>(map);
                    fields.remove("type");
                    return codec.decode(ops, fields).map(m -> (BiomeModifier) m);
                });
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BiomeModifier value) {
            // Always fails, unlike NeoForge's dispatch codec, which writes the type field too.
            return DataResult.error(() -> "Biome modifiers are only read from data");
        }
    };

    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    /** The codec registered in NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS that decodes this modifier. */
    MapCodec<? extends BiomeModifier> codec();

    /** Every modifier is asked once per phase, in this order. */
    enum Phase {
        /**
         * NeoForge also has BEFORE_EVERYTHING, REMOVE and AFTER_EVERYTHING.
         */
        ADD,
        MODIFY
    }
}
