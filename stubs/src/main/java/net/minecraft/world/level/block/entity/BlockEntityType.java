// Stand-in for Minecraft's BlockEntityType: a kind of block entity, and the blocks it is valid on.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = Builder.of(ChestBlockEntity::new, Blocks.CHEST).build(null);
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER =
            Builder.of(SpawnerBlockEntity::new, Blocks.SPAWNER).build(null);

    private final Set<Block> validBlocks;

    private BlockEntityType(Set<Block> validBlocks) {
        this.validBlocks = validBlocks;
    }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final Set<Block> validBlocks;

        private Builder(Set<Block> validBlocks) {
            this.validBlocks = validBlocks;
        }

        /** The factory is not kept: a block's newBlockEntity makes its block entities. */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(Set.of(blocks));
        }

        /** The data-fixer type: there is no data fixing here, so callers pass null. */
        public BlockEntityType<T> build(Void dataType) { return new BlockEntityType<>(validBlocks); }
    }
}
