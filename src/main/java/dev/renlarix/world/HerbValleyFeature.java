package dev.renlarix.world;

import com.mojang.serialization.Codec;

import dev.renlarix.core.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A herb valley: a scatter of wild spirit herbs on the surface around the origin. One herb
 * leads each valley and the other two are mixed in.
 */
public class HerbValleyFeature extends Feature<NoneFeatureConfiguration> {

    public HerbValleyFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos origin = ctx.origin();

        BlockState[] herbs = {
                ModBlocks.WILD_CLOUDMOSS.get().defaultBlockState(),
                ModBlocks.WILD_STILLHEART_LOTUS.get().defaultBlockState(),
                ModBlocks.WILD_IRONVEIN_ROOT.get().defaultBlockState()
        };
        // The lead herb is picked once per valley, so most herbs placed share it.
        BlockState lead = herbs[rng.nextInt(herbs.length)];

        // 16 to 27 tries within 6 blocks of the origin; spots that are taken or cannot hold a plant
        // are skipped.
        int placed = 0;
        int tries = 16 + rng.nextInt(12);
        for (int i = 0; i < tries; i++) {
            // nextInt(13) - 6 gives an offset of -6 to 6, so the scatter covers a 13 by 13 square.
            int x = origin.getX() + rng.nextInt(13) - 6;
            int z = origin.getZ() + rng.nextInt(13) - 6;
            // The heightmap height is the first block above the surface, where a herb would stand.
            BlockPos p = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            if (!level.getBlockState(p).isAir()) continue;
            // Two in three are the valley's lead herb.
            BlockState herb = rng.nextInt(3) < 2 ? lead : herbs[rng.nextInt(herbs.length)];
            // A herb the ground below cannot hold is skipped, not placed.
            if (!herb.canSurvive(level, p)) continue;
            // Only clients are told; no neighbour updates are sent while generating.
            level.setBlock(p, herb, Block.UPDATE_CLIENTS);
            placed++;
        }
        // Reports no placement when every try was skipped.
        return placed > 0;
    }
}
