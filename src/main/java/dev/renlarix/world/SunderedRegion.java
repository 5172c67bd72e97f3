/*
 * Defines a TerraBlender overworld region that copies the vanilla overworld biome layout and swaps
 * twenty-four vanilla biomes for mod biomes at the same climate points. The caller supplies the
 * weight. TerraBlender then calls addBiomes, which reports every placement through the mapper it
 * hands in.
 */
package dev.renlarix.world;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

import terrablender.api.Region;
import terrablender.api.RegionType;

/**
 * The overworld region. Replaces selected vanilla biomes with the
 * Sundered biomes at the same climate parameters.
 */
public class SunderedRegion extends Region {

    /**
     * Region identifier; it shares the sundered_firmament namespace with the biome keys built by
     * biome().
     */
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "overworld");

    public SunderedRegion(int weight) {
        // OVERWORLD keeps the region out of other dimensions. The weight goes straight to
        // TerraBlender, which weighs it against other regions.
        super(ID, RegionType.OVERWORLD, weight);
    }

    /**
     * Builds only a registry key from the path; nothing here checks that a biome with that name is
     * registered.
     */
    private static ResourceKey<Biome> biome(String path) {
        return ResourceKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("sundered_firmament", path));
    }

    @Override
    public void addBiomes(Registry<Biome> registry,
                          Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
        // Starts from the full vanilla overworld parameter list. Only biomes named in the lambda
        // change, and every other vanilla biome keeps its own climate points within this region.
        addModifiedVanillaOverworldBiomes(mapper, builder -> {
            // Each call maps one vanilla key to one mod key. For example, wherever this region
            // would place savanna plateau, sunfall_steppe takes its exact climate parameter
            // points.
            builder.replaceBiome(Biomes.SAVANNA_PLATEAU, biome("sunfall_steppe"));
            builder.replaceBiome(Biomes.SNOWY_TAIGA, biome("moonlit_hollow"));
            builder.replaceBiome(Biomes.ERODED_BADLANDS, biome("bonefield_waste"));
            builder.replaceBiome(Biomes.JAGGED_PEAKS, biome("adamant_spires"));
            builder.replaceBiome(Biomes.SPARSE_JUNGLE, biome("verdant_deepwood"));
            builder.replaceBiome(Biomes.WINDSWEPT_SAVANNA, biome("thunder_steppe"));
            builder.replaceBiome(Biomes.MANGROVE_SWAMP, biome("bone_mire"));
            builder.replaceBiome(Biomes.WOODED_BADLANDS, biome("ashfall_basin"));
            builder.replaceBiome(Biomes.STONY_SHORE, biome("sunless_abyss"));
            builder.replaceBiome(Biomes.ICE_SPIKES, biome("glassfield_scar"));

            // Ocean, beach and slope biomes are replaced the same way, so mod biomes also appear
            // in water and mountain climate ranges.
            builder.replaceBiome(Biomes.DEEP_LUKEWARM_OCEAN, biome("blood_sea_shallows"));
            builder.replaceBiome(Biomes.BAMBOO_JUNGLE, biome("crimson_fog_reach"));
            builder.replaceBiome(Biomes.CHERRY_GROVE, biome("purple_rain_waste"));
            builder.replaceBiome(Biomes.BADLANDS, biome("golden_sand_sea"));
            builder.replaceBiome(Biomes.OLD_GROWTH_BIRCH_FOREST, biome("colorful_bamboo_forest"));
            builder.replaceBiome(Biomes.FLOWER_FOREST, biome("golden_bamboo_forest"));
            builder.replaceBiome(Biomes.WINDSWEPT_FOREST, biome("iron_bamboo_forest"));
            builder.replaceBiome(Biomes.DARK_FOREST, biome("discarded_bamboo_forest"));
            builder.replaceBiome(Biomes.SNOWY_BEACH, biome("bone_graveyard"));
            builder.replaceBiome(Biomes.DEEP_COLD_OCEAN, biome("endless_abyss_rim"));
            builder.replaceBiome(Biomes.SNOWY_SLOPES, biome("sea_of_clouds"));
            builder.replaceBiome(Biomes.OLD_GROWTH_SPRUCE_TAIGA, biome("forest_of_death"));
            builder.replaceBiome(Biomes.WINDSWEPT_GRAVELLY_HILLS, biome("reincarnation_battlefield"));
            builder.replaceBiome(Biomes.DEEP_FROZEN_OCEAN, biome("sea_of_perception"));
        });
    }
}
