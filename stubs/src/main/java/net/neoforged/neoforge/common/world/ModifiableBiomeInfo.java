// Stand-in for NeoForge's ModifiableBiomeInfo: runs the biome modifiers over a biome's settings.
package net.neoforged.neoforge.common.world;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {}

    /**
     * Host hook: applies every modifier to the biome, phase by phase, starting from its feature lists (one per
     * decoration step); returns the modified lists.
     */
    public static List<List<Holder<PlacedFeature>>> applyBiomeModifiers(Holder<Biome> biome,
            List<? extends Iterable<Holder<PlacedFeature>>> features, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder(new BiomeGenerationSettingsBuilder(features));
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        }
        return builder.getGenerationSettings().features();
    }

    public static final class BiomeInfo {
        private BiomeInfo() {}

        public static final class Builder {
            private final BiomeGenerationSettingsBuilder generationSettings;

            public Builder(BiomeGenerationSettingsBuilder generationSettings) {
                this.generationSettings = generationSettings;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() { return generationSettings; }
        }
    }
}
