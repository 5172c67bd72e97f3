/*
 * Drives a scripted game through GameRun with chat commands, key presses and clicks, then checks
 * the printed output and the player's CultivatorData for soul search, renounce, astral gate
 * forcing, dao mark cleansing, the auction cycle, operator grants and operator edits. Each test
 * builds its own GameRun, so no game state is shared between tests. The auction helpers are the
 * exception: they briefly change a ModConfigs value that is global to the run. Most tests check
 * both a refusal or success message and the numbers it should leave behind, such as essence spent
 * or realm lost.
 */
package dev.renlarix.command;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Soul search, renounce, astral gate, dao marks, auction, operator grants and edits. */
class OperatorJobsTest {

    /**
     * Returns the first living non-player entity in a box grown by 10 blocks around Dev, which in
     * these tests is the summoned skeleton; an empty list makes get(0) throw and fails the test.
     */
    private static LivingEntity skeleton(GameRun g) {
        return g.game.level().getEntitiesOfClass(LivingEntity.class, g.game.player().getBoundingBox().inflate(10),
                e -> !(e instanceof ServerPlayer)).get(0);
    }

    /** A Nascent Soul with a Divine Sense soul (stage 3, as three soul-focus breakthroughs leave it). */
    private static GameRun searcher() {
        // Essence 1000 is set after the realm so that the realm change does not overwrite it.
        GameRun g = new GameRun();
        g.run("/cultivation set 4 1", "/cultivation essence 1000");
        // Three calls of 100 each stand in for three soul-focus breakthroughs, leaving the soul at
        // stage 3.
        for (int i = 0; i < 3; i++) data(g.game.player()).addSoulProgress(100);
        return g;
    }

    /** Learns Blood Burning Strike from its scroll, binds it to Z in the Codex and casts it at a skeleton. */
    private static String castBloodStrike(GameRun g) {
        // The order matters: the scroll is learned before the Codex can list the art, the art is
        // bound to Z before cast1 fires it, and the skeleton is summoned only just before the cast
        // so there is a target.
        return g.run("/cultivation scroll \"sundered_firmament:blood_burning_strike\"", "select 0", "use",
                "key codex", "click Arts", "click Blood Burning Strike", "click Z", "press escape",
                "/summon minecraft:skeleton 0 64 3", "key cast1");
    }

    // ---- soul search ----

    @Test
    void soulSearchReadsASubduedBeast() {
        GameRun g = searcher();
        g.run("/summon minecraft:skeleton 2 64 0");
        LivingEntity beast = skeleton(g);
        // Health 4 is what makes the beast count as subdued; at full health the search is refused,
        // as the next test shows.
        beast.setHealth(4);
        String out = g.run("/cultivation soulsearch @e[type=minecraft:skeleton,limit=1]");
        assertTrue(out.contains("[Dev] You read "), out);
        assertTrue(out.contains("Nothing has cultivated in here. Only appetite."), out);
        // The reading reports the target's health as "4 of" its maximum, so the lowered health
        // shows through.
        assertTrue(out.contains("4 of "), out);
        // 1000 essence less the 120 a search costs leaves 880.
        assertEquals(880.0, data(g.game.player()).getEssence(), 0.5);
        assertTrue(beast.hasEffect(ModEffects.SOUL_FRACTURE));
    }

    @Test
    void soulSearchRefusesWithoutSoulMindOrSubduedTarget() {
        GameRun g = new GameRun();
        String mortal = g.run("/summon minecraft:skeleton 2 64 0", "/cultivation soulsearch @e[type=minecraft:skeleton,limit=1]");
        assertTrue(mortal.contains("Reading a soul needs a Divine Sense soul of your own."), mortal);

        g = searcher();
        // Breaking a block drops an item entity, which gives a target with no mind. The skeleton
        // is summoned after that, at full health, to hit the "still standing" refusal.
        String out = g.run("break 1 63 1", "/cultivation soulsearch @e[type=minecraft:item,limit=1]",
                "/summon minecraft:skeleton 2 64 0", "/cultivation soulsearch @e[type=minecraft:skeleton,limit=1]");
        assertTrue(out.contains("There is no mind in that."), out);
        assertTrue(out.contains("They are still standing. A soul search takes a subdued mind, not a busy one."), out);
        // Both refusals leave the 1000 essence untouched, so a refused search costs nothing.
        assertEquals(1000.0, data(g.game.player()).getEssence(), 0.5);

        skeleton(g).setHealth(4);
        // 100 essence is below the 120 a search needs, so the subdued skeleton is still refused.
        String poor = g.run("/cultivation essence 100", "/cultivation soulsearch @e[type=minecraft:skeleton,limit=1]");
        assertTrue(poor.contains("A soul search costs 120 essence."), poor);
    }

    @Test
    void soulSearchOfAPlayerWarnsAndWoundsThem() {
        GameRun g = searcher();
        g.run("join Bob");
        ServerPlayer bob = g.game.player("Bob");
        bob.setHealth(4);
        // A player target is named directly, and both sides get a message: Bob is warned and Dev
        // gets the reading.
        String out = g.run("/cultivation soulsearch Bob");
        assertTrue(out.contains("[Bob] Dev reaches into your mind."), out);
        assertTrue(out.contains("[Dev] You read Bob."), out);
        assertTrue(out.contains("Method: crude cultivation") && out.contains("Knows no arts."), out);
        // Searching a player also pushes their deviation to 0.25, checked to six decimals.
        assertEquals(0.25, data(bob).getDeviation(), 1e-6);
        assertTrue(bob.hasEffect(ModEffects.SOUL_FRACTURE));
    }

    // ---- renounce ----

    @Test
    void renounceCutsOutMadnessFromAForbiddenArt() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1", "/cultivation essence 1000");
        String cast = castBloodStrike(g);
        CultivatorData d = data(g.game.player());
        // One cast of the forbidden art is expected to leave at least 0.05 madness; the cast
        // output is printed if it does not.
        assertTrue(d.getMadness() >= 0.05, cast);

        String out = g.run("/cultivation renounce");
        assertTrue(out.contains("You cut it out of yourself."), out);
        assertTrue(out.contains("A trace remains at "), out);
        // Renouncing from realm 3 level 1 drops to realm 2 at its top level, 9, rather than level
        // 1.
        assertEquals(2, d.getRealm());
        assertEquals(9, d.getRealmLevel());
        // Essence started at 1000 and ends below 100, so the fall takes most of it.
        assertTrue(d.getEssence() < 100, "most essence is gone: " + d.getEssence());
    }

    @Test
    void renounceNeedsMadnessAndARealmToFall() {
        GameRun g = new GameRun();
        // At realm 2 with no madness the refusal is about having nothing to renounce, and it is
        // checked before any realm rule.
        String clear = g.run("/cultivation set 2 1", "/cultivation renounce");
        assertTrue(clear.contains("There is nothing in you to renounce."), clear);

        g.run("/cultivation essence 1000");
        castBloodStrike(g);
        // The first renounce drops to Qi Gathering and leaves a trace; the second has nowhere to fall.
        String out = g.run("/cultivation renounce", "/cultivation renounce");
        assertTrue(out.contains("You have not far enough to fall. Advance first, or die of it."), out);
        // The refused second renounce leaves the realm at 1.
        assertEquals(1, data(g.game.player()).getRealm());
    }

    // ---- astral gate ----

    @Test
    void astralGateDescribesAndForcesInsideTheBreakthroughWindow() {
        GameRun g = new GameRun();
        String show = g.run("/cultivation set 3 1", "/cultivation astralgate");
        // Realm 3 allows one link, none opened yet, and the forced count starts at zero.
        assertTrue(show.contains("0 of 1 links. The gate has never been forced."), show);
        // The shown cost of forcing is the full 315 essence, even though a forced try right after
        // the set would cost half.
        assertTrue(show.contains("forcing another: 315 essence, "), show);

        CultivatorData d = data(g.game.player());
        // Tempering the body first is a precondition; without it forcing is refused, as a later
        // test shows.
        d.addBodyProgress(100);
        double years = d.getLifeEssence();
        // The realm was just raised, so the body is still open: half the essence and no years.
        String out = g.run("/cultivation essence 900", "/cultivation astralgate force");
        assertTrue(out.contains("You are still open from the breakthrough. Now, or not at all."), out);
        assertTrue(out.contains("The astral gate opens.") || out.contains("The gate does not give. Something tears."), out);
        // Inside the window the cost is half of 315, so 900 becomes 742.5, checked to within 1.
        assertEquals(900 - 157.5, d.getEssence(), 1.0);
        // Years are compared exactly against the value read before forcing, since inside the
        // window none are spent.
        assertEquals(years, d.getLifeEssence(), 1e-6);
    }

    @Test
    void astralGateForcedOutsideTheWindowCostsFullEssenceAndYears() {
        GameRun g = new GameRun();
        // 600 ticks pass before the essence is set, which is enough to close the post-breakthrough
        // window.
        g.run("/cultivation set 3 1", "tick 600", "/cultivation essence 900");
        CultivatorData d = data(g.game.player());
        d.addBodyProgress(100);
        double years = d.getLifeEssence();
        String out = g.run("/cultivation astralgate force");
        assertFalse(out.contains("still open"), out);
        // Outside the window the full 315 is taken, so 900 becomes 585.
        assertEquals(900 - 315, d.getEssence(), 1.0);
        // Years drop only outside the window.
        assertTrue(d.getLifeEssence() < years, out);
    }

    @Test
    void astralGateRefusesMortalsUntemperedBodiesAndChurningQi() {
        GameRun g = new GameRun();
        // A fresh player is a mortal, so this refusal comes before any essence or body check.
        assertTrue(g.run("/cultivation astralgate force").contains("A mortal has no gate to force."));
        String raw = g.run("/cultivation set 3 1", "/cultivation essence 900", "/cultivation astralgate force");
        // With realm and essence in place, the untempered body is the first check to fail.
        assertTrue(raw.contains("A body that has never been tempered will not survive being forced open."), raw);
        data(g.game.player()).addBodyProgress(100);
        // Deviation 0.5 blocks forcing even with a tempered body.
        String churn = g.run("/cultivation deviation 0.5", "/cultivation astralgate force");
        assertTrue(churn.contains("Settle your qi first."), churn);
        String poor = g.run("/cultivation deviation 0", "/cultivation essence 10", "/cultivation astralgate force");
        // Deviation is reset to 0 so the essence check is reached. 10 essence is short of the half
        // price, 157.5, which the message shows as 158 because the realm was just set and the
        // window is still open.
        assertTrue(poor.contains("Forcing the gate takes 158 essence"), poor);
        // None of the refused attempts opened a gate.
        assertEquals(0, data(g.game.player()).getAstralGatesOpened());
    }

    // ---- dao marks ----

    @Test
    void daoMarksListCastsAndCleanseScoursAPath() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1", "/cultivation essence 1000");
        castBloodStrike(g);
        String faint = g.run("/cultivation daomarks");
        // A single cast adds blood marks too few to count as marked, so the list still reads as
        // unmarked.
        assertTrue(faint.contains("No law has marked you yet."), faint);
        // The blood path line pads the name to a fixed column and shows 0.
        assertTrue(faint.contains("  blood        0"), faint);

        CultivatorData d = data(g.game.player());
        d.addDaoMarks("flame", 100);
        // 100 flame marks are enough to read as engraved. The essence is set to 1000 again just
        // before cleansing, and it is held at this level's ceiling of 900.
        String deep = g.run("/cultivation daomarks", "/cultivation essence 1000", "/cultivation daomarks cleanse flame");
        assertTrue(deep.contains("The flame path is engraved on you."), deep);
        assertTrue(deep.contains("You scour the flame path off yourself. Some of it remains."), deep);
        // Cleansing 100 flame marks leaves 40.
        assertEquals(40.0, d.daoMarksIn("flame"), 1e-6);
        // 900 less the 360 a cleanse costs leaves 540.
        assertEquals(900 - 360, d.getEssence(), 1.0);
    }

    @Test
    void daoMarkCleanseRefusesUnmarkedPathsAndThinEssence() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1");
        // An untouched path is refused before any essence check.
        assertTrue(g.run("/cultivation daomarks cleanse frost").contains("That path has left no mark on you."));
        data(g.game.player()).addDaoMarks("frost", 50);
        String out = g.run("/cultivation essence 100", "/cultivation daomarks cleanse frost");
        // 100 essence is below the 360 a cleanse needs, so the refusal leaves all 50 frost marks
        // in place.
        assertTrue(out.contains("Unpicking a law costs 360 essence."), out);
        assertEquals(50.0, data(g.game.player()).daoMarksIn("frost"), 1e-6);
    }

    // ---- auction house ----

    /** Lets the clock run to the next opening (every nine days), with no wild desolate beast to gather meanwhile. */
    private static String openAuction(GameRun g) {
        // 24000 ticks make a day, so an auction opens at every multiple of 216000 ticks. From now
        // = 1000, next is 216000 and the clock runs 215000 ticks. From an exact multiple it waits
        // a full cycle more.
        long now = g.game.level().getGameTime();
        long next = (now / (24000L * 9) + 1) * 24000L * 9;
        // Beast spawning is switched off only for the long tick, so nothing spawns to interfere
        // while nine days pass.
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "0.0"));
        try {
            return g.run("tick " + (next - now));
        } finally {
            // The finally block sets the chance back to 1.0 even when the tick throws, so later
            // tests in the same run spawn beasts again.
            ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "1.0"));
        }
    }

    /** Outbids the private booths while the stones last; true when Dev holds the standing bid. */
    private static boolean outbid(GameRun g) {
        // Forty rounds bound the bidding war, so a booth that keeps raising cannot loop forever.
        for (int i = 0; i < 40; i++) {
            String status = g.run("/cultivation auction");
            // Dev's name in the status means his bid is standing, so the lot is his if nothing
            // changes.
            if (status.contains("(Dev)")) return true;
            // The status must contain "Standing bid N"; otherwise replaceAll returns the whole
            // text, parseInt throws and the test errors.
            int standing = Integer.parseInt(status.replaceAll("(?s).*Standing bid (\\d+).*", "$1"));
            // Each raise is exactly one stone over the standing bid. When Dev carries fewer stones
            // than that, he gives up.
            if (standing + 1 > count(g.game.player(), ModItems.SPIRIT_STONE.get())) return false;
            g.run("/cultivation auction bid " + (standing + 1));
        }
        return false;
    }

    @Test
    void auctionOpensOnItsCycleTakesBidsAndSells() {
        GameRun g = new GameRun();
        String closed = g.run("/cultivation auction");
        // A new world has not reached a multiple of nine days, so no auction is running yet.
        assertTrue(closed.contains("No auction is being held. They come round every nine days."), closed);
        assertTrue(g.run("/cultivation auction bid 5").contains("No auction is being held."));

        // Creative keeps Dev alive (and his stones on him) through the beasts nine days bring.
        g.run("/gamemode creative");
        // 36 gives of 64 put 2304 spirit stones on Dev, which the win check below compares
        // against.
        for (int i = 0; i < 36; i++) g.run("/give sundered_firmament:spirit_stone 64");
        boolean won = false;
        // A booth's budget can exceed what one inventory holds; another cycle brings another lot.
        for (int cycle = 0; cycle < 6 && !won; cycle++) {
            String open = openAuction(g);
            assertTrue(open.contains("— The auction opens —"), open);
            assertTrue(open.contains("/cultivation auction bid <spirit stones>"), open);
            won = outbid(g);
            // 216000 / 18 is 12000 ticks, half a day, which is enough for an open lot to close.
            String close = g.run("tick " + (24000L * 9 / 18));
            if (won) {
                assertTrue(close.contains(" to Dev for "), close);
                // Fewer than 2304 stones after winning shows the price was taken from the
                // inventory.
                assertTrue(count(g.game.player(), ModItems.SPIRIT_STONE.get()) < 36 * 64, close);
            } else {
                assertTrue(close.contains("Withdrawn.") || close.contains("goes to a private booth."), close);
            }
        }
        assertTrue(won, "the booths outbid a full inventory six times");
        // After the last close, no auction runs until the next cycle.
        assertTrue(g.run("/cultivation auction").contains("No auction is being held."));
    }

    @Test
    void auctionBidsMustBeatTheStandingBidAndBeCarried() {
        GameRun g = new GameRun();
        openAuction(g);
        String status = g.run("/cultivation auction");
        int standing = Integer.parseInt(status.replaceAll("(?s).*Standing bid (\\d+).*", "$1"));
        // The first bid equals the standing bid, or 1 when there is none. The second beats it by
        // one but Dev carries no stones.
        String out = g.run("/cultivation auction bid " + Math.max(1, standing),
                "/cultivation auction bid " + (standing + 1));
        // With a standing bid of 0 the first bid of 1 already beats it, so the "must beat" refusal
        // is only checked when a real bid stands.
        if (standing > 0) {
            assertTrue(out.contains("The standing bid is " + standing + ". Yours must beat it."), out);
        }
        // The carry check quotes the attempted bid, standing + 1, and the 0 stones Dev holds.
        assertTrue(out.contains("You carry 0 spirit stones and have bid " + (standing + 1) + "."), out);
        // Nobody bid: the lot is withdrawn or taken by a booth, and the next cycle can begin.
        String close = g.run("tick " + (24000L * 9 / 18));
        assertTrue(close.contains("Withdrawn.") || close.contains("goes to a private booth."), close);
    }

    // ---- operator grants ----

    @Test
    void operatorGrantsBeastsBloodlinesCoresScrollsAndManuals() {
        GameRun g = new GameRun();
        ServerPlayer dev = g.game.player();
        // The commands run in one batch, and the final entities listing shows the summoned beast
        // by type and custom name.
        String out = g.run("/cultivation desolate \"sundered_firmament:little_tiger\"",
                "/cultivation bloodline \"sundered_firmament:vermilion_flame\"", "/cultivation cores",
                "/cultivation scroll \"sundered_firmament:qi_palm\"",
                "/cultivation manual \"sundered_firmament:ember_heart_sutra\"", "entities 12");
        assertTrue(out.contains("Little Tiger answers."), out);
        assertTrue(out.contains("sundered_firmament:desolate_beast \"Little Tiger\""), out);
        assertTrue(out.contains("The Vermilion Flame Bloodline awakens in your blood."), out);
        assertEquals("sundered_firmament:vermilion_flame", data(dev).getBloodlineId());
        assertTrue(out.contains("Granted beast cores."), out);
        // One cores grant gives 16 greater cores and 4 king cores.
        assertEquals(16, count(dev, ModItems.BEAST_CORE_GREATER.get()));
        assertEquals(4, count(dev, ModItems.BEAST_KING_CORE.get()));
        assertTrue(out.contains("Granted scroll: Azure Qi Palm"), out);
        assertEquals(1, count(dev, ModItems.TECHNIQUE_SCROLL.get()));
        assertTrue(out.contains("Granted manual: Ember Heart Sutra"), out);
        assertEquals(1, count(dev, ModItems.CULTIVATION_MANUAL.get()));
    }

    @Test
    void grantsRefuseUnknownIdsAndClosedSky() {
        GameRun g = new GameRun();
        String out = g.run("/cultivation desolate \"sundered_firmament:nope\"", "/cultivation scroll nope",
                "/cultivation manual nope", "/cultivation bloodline nope");
        assertTrue(out.contains("Nothing answers that call."), out);
        assertTrue(out.contains("No technique nope"), out);
        assertTrue(out.contains("No scripture with id nope"), out);
        assertFalse(data(g.game.player()).hasBloodline());
        // Under a roof the summon refuses alike: ItemJobsTest's horn takes that path.
    }

    @Test
    void nonOperatorsCannotUseGrantsOrEdits() {
        GameRun g = new GameRun();
        g.run("join Bob");
        ServerPlayer bob = g.game.player("Bob");
        // Bob is not an operator. The grants and edits are refused, while info, a command every
        // player can use, still answers him.
        String out = g.run("as Bob /cultivation cores", "as Bob /cultivation set 3 1", "as Bob /cultivation essence 50",
                "as Bob /cultivation awaken a", "as Bob /cultivation info");
        assertTrue(out.contains("[Bob] 'set' is unknown here, or not yours to use"), out);
        // None of the refused commands may print its success text.
        assertFalse(out.contains("Granted") || out.contains("Set to") || out.contains("Aperture opened"), out);
        // Bob's info shows him sealed, which also proves the refused awaken left him mortal.
        assertTrue(out.contains("[Bob] Aperture: sealed. A mortal, for now."), out);
        assertEquals(0, count(bob, ModItems.BEAST_CORE_GREATER.get()));
    }

    // ---- operator edits (tribulation: CultivationJobsTest) ----

    @Test
    void operatorEditsSetAptitudeRealmEssenceAndDeviation() {
        GameRun g = new GameRun();
        // The awaken comes first, so set, essence and deviation act on an opened aperture with
        // aptitude B.
        String out = g.run("/cultivation awaken b", "/cultivation set 3 2", "/cultivation essence 50",
                "/cultivation deviation 0.4", "/cultivation info");
        assertTrue(out.contains("Aperture opened with aptitude B"), out);
        String realm3 = RealmManager.displayName(3);
        assertTrue(out.contains("Set to " + realm3 + " 2"), out);
        // At realm 3 level 2 the essence ceiling is 1080, and 50 is kept as set.
        assertTrue(out.contains("Essence: 50.0 / 1080.0"), out);
        // Deviation 0.4 is shown as a percentage.
        assertTrue(out.contains("Deviation set to 40%"), out);
        assertTrue(out.contains(realm3 + " 2 | aptitude B"), out);
        assertTrue(out.contains("Essence 50.0/1080.0") && out.contains("deviation 40%"), out);
        // Essence above the ceiling is held at the ceiling.
        assertTrue(g.run("/cultivation essence 5000").contains("Essence: 1080.0 / 1080.0"));
    }

    @Test
    void operatorEditsRefuseBadValues() {
        GameRun g = new GameRun();
        // Each bad value is refused on its own: NONE is not a valid target, "s" names no aptitude,
        // realm 99 is not loaded and 1.5 is over the 1.0 bound.
        String out = g.run("/cultivation awaken none", "/cultivation awaken s", "/cultivation set 99 1",
                "/cultivation deviation 1.5");
        assertTrue(out.contains("Cannot awaken to NONE."), out);
        assertTrue(out.contains("Unknown aptitude: s"), out);
        assertTrue(out.contains("No realm with index 99 is loaded."), out);
        assertTrue(out.contains("1.5 is above the highest allowed, 1.0"), out);
        // The refused awakens leave the player mortal.
        assertFalse(data(g.game.player()).isApertureOpened());
        // Setting a realm on a mortal opens the aperture first.
        g.run("/cultivation set 2 4");
        assertTrue(data(g.game.player()).isApertureOpened());
        // Opening the aperture this way also gives an aptitude, since none was set by hand.
        assertNotNull(data(g.game.player()).getAptitude());
    }
}
