package dev.renlarix.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.Set;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class SpiritVeinTest {

    @Test
    void veinIsTrackedWhilePlacedAndGoneWhenBroken() {
        GameRun g = new GameRun();
        g.run("/setblock 3 63 3 sundered_firmament:spirit_vein");
        assertEquals(Set.of(new BlockPos(3, 63, 3)), SpiritVeinTracker.knownVeins(g.game.level()));
        g.run("/gamemode creative", "break 3 63 3");
        assertTrue(SpiritVeinTracker.knownVeins(g.game.level()).isEmpty());
    }
}
