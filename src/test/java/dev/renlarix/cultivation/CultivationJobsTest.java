/*
 * Exercises meditation toggling and breakthroughs through key presses, slash commands and ticks on
 * a GameRun. Results are read from printed messages and the player's CultivatorData. A level step
 * resolves as soon as the key is pressed. A realm step instead opens a bottleneck trial that runs
 * 240 ticks. From realm 2 it is followed by three waves of tribulation lightning that the player
 * must stay inside. Since breakthroughs roll, breakUntil retries them with essence refilled and
 * deviation cleared, and withManual uses creative so failures cannot end a test.
 */
package dev.renlarix.cultivation;

import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.client.ModKeybinds;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;

import org.junit.jupiter.api.Test;

/** Meditation and breakthroughs (levels, the bottleneck, tribulation). */
class CultivationJobsTest {

    /** Presses B (refilling essence, settling qi) until the outcome holds {@code wanted}; returns everything printed. */
    private static String breakUntil(GameRun g, String wanted, String... after) {
        StringBuilder all = new StringBuilder();
        // The loop gives up after 20 attempts even if the wanted text never appears, so callers
        // still assert on the returned text themselves.
        for (int i = 0; i < 20 && all.indexOf(wanted) < 0; i++) {
            // Each attempt first clears deviation and refills essence, so an earlier failed roll
            // cannot starve or penalise the next one.
            g.run("/cultivation deviation 0", "/cultivation essence 100000");
            all.append(g.run("key breakthrough"));
            // The after steps, such as tick 241 to let a bottleneck finish, run after every press,
            // and their output counts toward the match.
            for (String line : after) all.append(g.run(line));
        }
        return all.toString();
    }

    /**
     * A cultivator at the given realm's last level who has adopted the Ember Heart Sutra (ceiling realm 5), in
     * creative so that failed attempts cannot kill.
     */
    private static GameRun withManual(int realm) {
        GameRun g = new GameRun();
        // Awakens the player and hands over the sutra, then uses the item in hotbar slot 0 to
        // adopt it before setting level 9 of the given realm.
        g.run("/gamemode creative", "/cultivation awaken c", "/cultivation manual \"sundered_firmament:ember_heart_sutra\"", "select 0", "use",
                "/cultivation set " + realm + " 9");
        return g;
    }

    // ---- meditate (essence gathered sitting: PassiveJobsTest) ----

    @Test
    void aMortalHasNothingToMeditateWith() {
        GameRun g = new GameRun();
        // Before awakening, the key press is refused on the action bar and no meditation flag is
        // set.
        String out = g.run("key meditate");
        assertTrue(out.contains("[Dev actionbar] You have no aperture to draw qi into."), out);
        assertFalse(data(g.game.player()).isMeditating());
        // The key toggles from what the server says: once awakened, one press settles.
        g.run("/cultivation awaken", "key meditate");
        assertTrue(data(g.game.player()).isMeditating());
    }

    @Test
    void aHitShattersMeditation() {
        GameRun g = new GameRun();
        // A hostile skeleton summoned three blocks away attacks the seated player; the loop ticks
        // 20 at a time, up to 600 ticks, until a hit lands.
        g.run("/cultivation awaken c", "key meditate", "/summon minecraft:skeleton 3 64 0");
        String out = "";
        for (int i = 0; i < 30 && !out.contains("shatters"); i++) out += g.run("tick 20");
        assertTrue(out.contains("[Dev actionbar] Your meditation shatters!"), out);
        assertFalse(data(g.game.player()).isMeditating());
    }

    @Test
    void movingOrPressingAgainEndsMeditation() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken c", "key meditate");
        assertTrue(data(g.game.player()).isMeditating());
        // A shove sets the body moving: the server drops the flag and the client stops toggling it.
        g.game.player().push(0.4, 0.0, 0.0);
        g.run("tick 2");
        assertFalse(data(g.game.player()).isMeditating());
        // ModKeybinds keeps its own client-side flag, and it must drop too, or the next press
        // would toggle meditation off instead of on.
        assertFalse(ModKeybinds.isMeditating());

        // Forty ticks let the shove's motion die down, so the next press starts meditation and the
        // one after it ends it.
        g.run("tick 40", "key meditate");
        assertTrue(data(g.game.player()).isMeditating());
        g.run("key meditate");
        assertFalse(data(g.game.player()).isMeditating());
    }

    // ---- break through ----

    @Test
    void aLevelStepRollsAtOnce() {
        GameRun g = new GameRun();
        // Creative keeps collapses from killing the player while breakUntil retries the roll.
        g.run("/cultivation awaken c", "/gamemode creative");
        String out = breakUntil(g, "You ascend to Qi Gathering 2.");
        assertTrue(out.contains("You ascend to Qi Gathering 2."), out);
        CultivatorData d = data(g.game.player());
        assertEquals(1, d.getRealm());
        assertEquals(2, d.getRealmLevel());
        // Each collapse on the way was announced with its chance.
        if (out.contains("collapses")) assertTrue(out.contains("The breakthrough collapses. Qi scatters. (85% chance)"), out);
    }

    @Test
    void breakthroughRefusesSealedPoorAndUnaidedCultivators() {
        GameRun g = new GameRun();
        assertTrue(g.run("key breakthrough").contains("Your aperture is still sealed."));
        // With essence set to 0, the command path reports the 70 this step requires.
        String poor = g.run("/cultivation awaken c", "/cultivation essence 0", "/cultivation breakthrough");
        assertTrue(poor.contains("Not enough essence: 0 / 70 required."), poor);
        // At realm 1 level 3 the manual check refuses even with essence on hand.
        String wall = g.run("/cultivation set 1 3", "/cultivation essence 1000", "key breakthrough");
        assertTrue(wall.contains("Without a cultivation manual, this is your ceiling."), wall);
        // The refused step leaves the level at 3, and essence reads 140 although 1000 was set.
        assertEquals(3, data(g.game.player()).getRealmLevel());
        assertEquals(140.0, data(g.game.player()).getEssence(), 1e-6);
    }

    @Test
    void aRealmStepOpensTheBottleneck() {
        GameRun g = withManual(1);
        // At realm 1 level 9 with a manual, the next step is a realm step, which opens
        // BottleneckScreen instead of rolling at once.
        String open = g.run("/cultivation essence 1000", "key breakthrough", "screen");
        assertTrue(open.contains("The bottleneck rises before you. Hold it."), open);
        assertTrue(open.contains("== THE BOTTLENECK (BottleneckScreen) =="), open);
        // The realm cost (200) is paid when the bottleneck opens.
        assertEquals(60.0, data(g.game.player()).getEssence(), 1e-6);
        // The trial runs 240 ticks, then its accuracy decides; below tribulationFromRealm no lightning comes.
        String out = g.run("tick 241");
        // Either outcome is printed once the trial ends; a failure is retried by pressing again,
        // then ticking 241 after each press.
        assertTrue(out.contains("You break into ") || out.contains("The ascent fails ("), out);
        if (!out.contains("You break into ")) out += breakUntil(g, "You break into ", "tick 241");
        assertTrue(out.contains("You break into Foundation Establishment! Your foundation sets: "), out);
        // From realm 1 the break completes with no tribulation.
        assertFalse(out.contains("The sky darkens"), out);
        assertEquals(2, data(g.game.player()).getRealm());
    }

    @Test
    void aRealmStepFromTribulationRealmCallsTheLightning() {
        GameRun g = withManual(2);
        // The bottleneck from realm 2 is retried until it passes and the tribulation begins.
        String start = breakUntil(g, "The sky darkens. Heaven has noticed you.", "tick 241");
        assertTrue(start.contains("Survive 3 waves of tribulation lightning. Do not flee the area."), start);
        // The realm stays at 2 until the lightning has been survived.
        assertEquals(2, data(g.game.player()).getRealm());
        // A second breakthrough while the tribulation is pending is refused.
        String again = g.run("/cultivation essence 1000", "/cultivation breakthrough");
        assertTrue(again.contains("Your tribulation is already upon you. Survive it first."), again);
        // 260 ticks, with the creative player standing still, carry all three waves through to the
        // realm advance.
        String out = g.run("tick 260");
        assertTrue(out.contains("Tribulation wave 3 / 3"), out);
        assertTrue(out.contains("You break into " + RealmManager.displayName(3) + "!"), out);
        assertEquals(3, data(g.game.player()).getRealm());
    }

    @Test
    void fleeingTheTribulationLosesTheRealm() {
        GameRun g = new GameRun();
        // Starts the tribulation by command at realm 2 level 9, with no bottleneck. Seventy ticks
        // reach the first wave, and the teleport 40 blocks away is taken as fleeing.
        String out = g.run("/cultivation set 2 9", "/cultivation tribulation", "tick 70", "/tp 40 64 0", "tick 2");
        assertTrue(out.contains("Tribulation wave 1 / 3"), out);
        assertTrue(out.contains("You flee your own tribulation. The realm slips away."), out);
        assertTrue(out.contains("Qi deviation sets in."), out);
        CultivatorData d = data(g.game.player());
        // Fleeing keeps the realm at 2, counts one failed breakthrough and leaves deviation at
        // 0.25.
        assertEquals(2, d.getRealm());
        assertEquals(1, d.getFailedBreakthroughs());
        assertEquals(0.25, d.getDeviation(), 1e-6);
    }
}
