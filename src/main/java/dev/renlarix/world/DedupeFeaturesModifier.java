package dev.renlarix.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeGenerationSettingsBuilder;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Removes duplicate placed features from each generation step of a biome, keeping the
 * earliest instance of each, and orders the survivors by a fixed canonical ranking
 * (anything not on the list sorts after, deterministically by registry id).
 *
 * <p>Placement steps are the {@link GenerationStep.Decoration} values; each is processed in turn.
 */
public record DedupeFeaturesModifier() implements BiomeModifier {

    public static final DedupeFeaturesModifier INSTANCE = new DedupeFeaturesModifier();

    /**
     * No fields to encode, so every decode yields the shared INSTANCE.
     */
    public static final MapCodec<DedupeFeaturesModifier> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.point(INSTANCE));

    /** Canonical order. Anything not listed sorts after the listed entries, deterministically by id. */
    private static final List<String> CANON = List.of(
            "minecraft:bamboo_no_podzol",
            "minecraft:bamboo_vegetation",
            "minecraft:dark_forest_vegetation",
            "minecraft:trees_jungle",
            "minecraft:flower_default",
            "minecraft:patch_grass_plain",
            "minecraft:patch_grass_normal",
            "minecraft:patch_grass_savanna",
            "minecraft:patch_grass_jungle",
            "minecraft:patch_berry_common",
            "minecraft:brown_mushroom_normal",
            "minecraft:patch_dead_bush",
            "minecraft:patch_waterlily",
            "minecraft:seagrass_swamp",
            "minecraft:seagrass_simple",
            "minecraft:patch_crimson_roots",
            "minecraft:glow_lichen");

    private static int rank(String id) {
        int i = CANON.indexOf(id);
        // Unlisted ids share the rank just past the end, and the secondary key comparison then
        // orders them by id.
        return i >= 0 ? i : CANON.size();
    }

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Runs only in the MODIFY phase, so features added in other phases are not seen here.
        if (phase != Phase.MODIFY) return;
        BiomeGenerationSettingsBuilder gen = builder.getGenerationSettings();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            List<Holder<PlacedFeature>> feats = gen.getFeatures(step);
            // Zero or one feature cannot hold a duplicate, so the step is left untouched and
            // unsorted.
            if (feats.size() < 2) continue;
            Set<String> seen = new HashSet<>();
            List<Holder<PlacedFeature>> kept = new ArrayList<>(feats.size());
            for (Holder<PlacedFeature> h : feats) {
                if (seen.add(keyOf(h))) kept.add(h); // keep earliest instance of each feature
            }
            kept.sort(Comparator.comparingInt((Holder<PlacedFeature> h) -> rank(keyOf(h)))
                    .thenComparing(DedupeFeaturesModifier::keyOf));
            // The builder's own list is replaced in place, which is how the change takes effect.
            feats.clear();
            feats.addAll(kept);
        }
    }

    private static String keyOf(Holder<PlacedFeature> h) {
        return h.unwrapKey()
                .map(k -> k.location().toString())
                .orElseGet(() -> "zzz:inline:" + System.identityHashCode(h));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
