// Stand-in for Minecraft's Feature: a kind of world feature, placed with a configuration.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) { this.configCodec = configCodec; }

    /** How a configured feature's "config" is read. */
    public Codec<FC> configCodec() { return configCodec; }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /** Places the feature at the origin. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, random, origin));
    }
}
