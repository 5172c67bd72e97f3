// Stand-in for Minecraft's DoublePlantBlock: a plant two blocks tall (tall grass, large fern). The stand-in's
// states keep no upper or lower half, so both blocks hold the same state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class DoublePlantBlock extends BushBlock {
    private static final MapCodec<DoublePlantBlock> CODEC = simpleCodec(DoublePlantBlock::new);

    public DoublePlantBlock(Properties properties) { super(properties); }

    @Override
    protected MapCodec<DoublePlantBlock> codec() { return CODEC; }

    /** Sets the plant at {@code pos} and its top half above it. */
    public static void placeAt(LevelAccessor level, BlockState state, BlockPos pos, int flags) {
        level.setBlock(pos, state, flags);
        level.setBlock(pos.above(), state, flags);
    }
}
