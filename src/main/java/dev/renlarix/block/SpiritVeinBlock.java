/*
 * Supplies the Spirit Vein's block entity, which does the tracker bookkeeping; the block itself
 * has no ticker, no interaction and no state properties.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A Spirit Vein: while it stands, its block entity keeps it on the {@link dev.renlarix.world.SpiritVeinTracker}. */
public class SpiritVeinBlock extends BaseEntityBlock {

    public static final MapCodec<SpiritVeinBlock> CODEC = simpleCodec(SpiritVeinBlock::new);

    public SpiritVeinBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity, not the block, enters the tracker, so a vein counts only once its entity has
        // loaded.
        return new SpiritVeinBlockEntity(pos, state);
    }
}
