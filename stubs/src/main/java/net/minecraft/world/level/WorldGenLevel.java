// Stand-in for Minecraft's WorldGenLevel: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();
}
