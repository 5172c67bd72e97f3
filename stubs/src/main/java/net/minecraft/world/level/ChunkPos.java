// Stand-in for Minecraft's ChunkPos: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
    /** The packed key of the 16x16 chunk column holding the position. */
    public static long asLong(BlockPos pos) {
        return ((long) (pos.getX() >> 4) & 0xFFFFFFFFL) | ((long) (pos.getZ() >> 4) & 0xFFFFFFFFL) << 32;
    }
}
