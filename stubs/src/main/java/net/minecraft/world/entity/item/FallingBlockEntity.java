// Stand-in for Minecraft's FallingBlockEntity: a block torn loose that falls and settles where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block at pos out of the world as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Always air here, whereas Minecraft puts back the block's fluid, so a waterlogged block
        // would leave its water behind.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        super.tick();
        applyMotion();
        if (level().isClientSide) return;
        if (onGround()) {
            BlockPos at = blockPosition();
            if (blockState != null && level().getBlockState(at).canBeReplaced()) level().setBlock(at, blockState, Block.UPDATE_ALL);
            // A spot that cannot be replaced just loses the block here, where Minecraft can drop
            // it as an item.
            discard();
        } else if (getY() < Level.MIN_Y || tickCount > 600) {
            discard();
        }
    }
}
