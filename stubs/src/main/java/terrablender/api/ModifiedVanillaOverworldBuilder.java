// Stand-in for TerraBlender's ModifiedVanillaOverworldBuilder: collects which vanilla biomes a region swaps.
package terrablender.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Records swaps in call order; a repeated source keeps its last target.
 */
public class ModifiedVanillaOverworldBuilder {
    private final Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements = new LinkedHashMap<>();

    public void replaceBiome(ResourceKey<Biome> from, ResourceKey<Biome> to) { replacements.put(from, to); }

    Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements() { return replacements; }
}
