/*
 * Drives the awakening altar through console lines: place it, use it, then advance ticks, checking
 * the printed text and the player's CULTIVATOR attachment. One run stays by the altar for 130
 * ticks and ends with the aperture open. The other teleports away after 20 ticks, so the ritual
 * disperses and the aperture stays sealed.
 */
package dev.renlarix.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.core.ModAttachments;

import org.junit.jupiter.api.Test;

class AwakeningAltarTest {

    @Test
    void ritualOpensTheAperture() {
        GameRun g = new GameRun();
        String out = g.run("/setblock 2 64 0 sundered_firmament:awakening_altar", "useon 2 64 0", "tick 130");
        assertTrue(out.contains("The altar draws in the surrounding qi"), out);
        assertTrue(out.contains("Your aperture tears open. Aptitude: "), out);
        assertTrue(g.game.player().getData(ModAttachments.CULTIVATOR).isApertureOpened());
    }

    @Test
    void ritualDispersesWhenThePlayerWalksOff() {
        GameRun g = new GameRun();
        String out = g.run("/setblock 2 64 0 sundered_firmament:awakening_altar", "useon 2 64 0",
                "tick 20", "/tp 20 64 0", "tick 130");
        assertTrue(out.contains("The ritual disperses."), out);
        assertFalse(out.contains("Your aperture tears open"), out);
        assertFalse(g.game.player().getData(ModAttachments.CULTIVATOR).isApertureOpened());
    }
}
