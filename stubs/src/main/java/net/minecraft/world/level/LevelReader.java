// Stand-in for Minecraft's LevelReader: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    BlockEntity getBlockEntity(BlockPos pos);

    Holder<Biome> getBiome(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);
}
