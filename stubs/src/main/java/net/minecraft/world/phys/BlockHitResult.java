// Stand-in for Minecraft's BlockHitResult: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /** The hit point and whether the ray started inside the block are not kept (nothing reads them). */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(direction, blockPos, false);
    }

    private BlockHitResult(Direction direction, BlockPos blockPos, boolean miss) {
        this.direction = direction;
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(direction, pos, true);
    }

    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }

    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
