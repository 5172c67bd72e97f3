// Stand-in for Minecraft's Climate: only the parameter point TerraBlender regions map biomes at.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceKey;

public final class Climate {
    /** A point of the overworld's climate space; here it names the vanilla biome whose climate it is. */
    public record ParameterPoint(ResourceKey<Biome> vanillaBiome) {}
}
