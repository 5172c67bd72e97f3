// Stand-in for NeoForge's BiomeGenerationSettingsBuilder: a biome's placed features per decoration step, editable.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettingsBuilder {
    private final List<List<Holder<PlacedFeature>>> features = new ArrayList<>();

    /** Starts from the biome's feature lists, one per decoration step (by ordinal). */
    public BiomeGenerationSettingsBuilder(List<? extends Iterable<Holder<PlacedFeature>>> steps) {
        for (Iterable<Holder<PlacedFeature>> step : steps) {
            List<Holder<PlacedFeature>> list = new ArrayList<>();
            step.forEach(list::add);
            features.add(list);
        }
    }

    /** The mutable list of the step's features. */
    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        while (features.size() <= step.ordinal()) features.add(new ArrayList<>());
        return features.get(step.ordinal());
    }

    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        getFeatures(step).add(feature);
        return this;
    }

    /** The edited lists, one per step. */
    public List<List<Holder<PlacedFeature>>> features() { return features; }
}
