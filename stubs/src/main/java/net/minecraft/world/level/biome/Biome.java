// Stand-in for Minecraft's Biome: what the mod reads of a biome (its feature lists).
package net.minecraft.world.level.biome;

public class Biome {
    private final BiomeGenerationSettings generationSettings;

    public Biome(BiomeGenerationSettings generationSettings) { this.generationSettings = generationSettings; }

    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }
}
