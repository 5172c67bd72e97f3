// Stand-in for Minecraft's FeaturePlaceContext: where a feature is being placed (no feature here reads its configuration).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Carries only the level, random and origin, while Minecraft's context also carries the chunk
 * generator.
 */
public class FeaturePlaceContext<FC extends FeatureConfiguration> {
    private final WorldGenLevel level;
    private final RandomSource random;
    private final BlockPos origin;

    public FeaturePlaceContext(WorldGenLevel level, RandomSource random, BlockPos origin) {
        this.level = level;
        this.random = random;
        this.origin = origin;
    }

    public WorldGenLevel level() { return level; }
    public RandomSource random() { return random; }
    public BlockPos origin() { return origin; }
}
