/*
 * Covers qi purity and meridian blockage, the two-craft limit on professions, Gu hunting,
 * refinement, feeding and condensing, and killer moves. Every check is driven through a GameRun
 * and read from printed text and CultivatorData. Most tests start from
 * TechniqueJobsTest.cultivator. The hunt helper plays the trial through TrialPlay whenever one
 * opens. The Gu on offer depend on time of day: by day the starting plains yield Jade Skin Gu and
 * by night Moonlight Gu, and the killer-move test needs both. The test that ticks through days
 * turns desolate spawns off in ModConfigs.SPEC and restores them in a finally block, since that
 * config is shared.
 */
package dev.renlarix.cultivation;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static dev.renlarix.cultivation.TechniqueJobsTest.cultivator;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModItems;
import dev.renlarix.network.SimpleActionPayload;

import java.util.Map;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Purity and meridians, professions, Gu, killer moves. */
class GuJobsTest {

    /**
     * Full id of the Gu the starting ground yields by day; used with ownsGu and guFullness.
     */
    private static final String JADE = "sundered_firmament:jade_skin_gu";

    /** Hunts from the Codex GU tab and plays the hunt well; a Jade Skin Gu takes 27 ticks to tell its dash. */
    private static String hunt(GameRun g) {
        String out = g.run("key codex", "click Gu", "click Hunt wild Gu");
        // When the hunt is refused no trial opens, so only the refusal text comes back, as with no
        // net or empty ground.
        return TrialPlay.open() ? out + TrialPlay.hunt(g, 27) : out;
    }

    // ---- Purity and meridians ----

    @Test
    void flushClearsWhatGatheringClogs() {
        GameRun g = cultivator(1);
        // 4000 ticks of meditation gather qi and clog the meridians above 1% before the Dantian
        // tab is read.
        String dantian = g.run("key meditate", "tick 4000", "key codex", "click Dantian", "screen");
        double blocked = data(g).meridianBlockage();
        assertTrue(blocked > 0.01, "blockage " + blocked);
        assertTrue(dantian.contains("[Flush the meridians  ("), dantian);
        double essence = data(g).getEssence();
        String out = g.run("click Flush the meridians");
        assertTrue(out.contains("You drive the residue out. Blockage"), out);
        assertEquals(0, data(g).meridianBlockage());
        // The flush is checked as 18 essence taken from the pool read just before it.
        assertEquals(essence - 18, data(g).getEssence(), 1e-6, "a flush costs 18% of the pool");
        // Once blockage is zero, the flush button is no longer shown.
        assertFalse(g.run("tick", "screen").contains("[Flush the meridians"));
    }

    @Test
    void refiningQiRaisesPurityWhenSettledAndFull() {
        GameRun g = cultivator(2);
        TechniqueJobsTest.stirSoul(g);
        g.run("/cultivation deviation 0.5", "key codex", "click Practice");
        // Deviation at 0.5 blocks refining outright.
        assertTrue(g.run("click Refine Qi").contains("Settle your deviation first. You cannot refine turbulent qi."));
        g.run("/cultivation deviation 0", "/cultivation essence 100");
        // 100 essence falls short of the 105 cost.
        assertTrue(g.run("click Refine Qi").contains("Refining costs 105 essence — most of a full pool."));
        double purity = data(g).getQiPurity();
        String out = g.run("/cultivation essence 300", "click Refine Qi");
        assertTrue(out.contains("You burn most of what you hold to clean the rest."), out);
        // One refine raises purity by exactly 0.05 and leaves 195 of the 300, having spent the 105
        // cost.
        assertEquals(purity + 0.05, data(g).getQiPurity(), 1e-9);
        assertEquals(195, data(g).getEssence(), 1.0);
    }

    // ---- Professions ----

    @Test
    void aCultivatorTakesTwoCraftsAtMost() {
        GameRun g = cultivator(1);
        // A tick after each take lets the server's reply reach the printed output.
        String out = g.run("key codex", "click Craft", "click Take Alchemy", "tick", "click Take Inscription", "tick");
        assertTrue(out.contains("You take up Alchemy.") && out.contains("You take up Inscription."), out);
        // After two crafts the Craft tab offers no Take button at all.
        assertFalse(g.run("screen").contains("[Take "), "no third craft is offered");
        // Since the screen no longer offers a third craft, a raw profession payload is sent to
        // reach the server's own limit check.
        PacketDistributor.sendToServer(new SimpleActionPayload("profession", 0, "REFINEMENT"));
        assertTrue(g.run("tick").contains("Two crafts are already as much as one lifetime holds."));
        // A craft already held gets its own refusal, distinct from the limit message.
        PacketDistributor.sendToServer(new SimpleActionPayload("profession", 0, "ALCHEMY"));
        assertTrue(g.run("tick").contains("You already walk that path."));
        assertEquals(2, data(g).getProfessions().size());
    }

    // ---- Gu ----

    @Test
    void aHuntSpendsAGuNetAndNetsTheGuOfTheGround() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken");
        // Without a Gu Net the hunt is refused.
        assertTrue(hunt(g).contains("You need a Gu Net to hunt."));
        g.run("/give sundered_firmament:gu_net 2");
        String out = hunt(g);
        assertTrue(out.contains("You net a wild Jade Skin Gu."), out);
        assertTrue(data(g).ownsGu(JADE));
        // One of the two nets was spent on the successful hunt.
        assertEquals(1, count(g, ModItems.GU_NET.get()));
        // By day the plains hold no other Gu within reach: the hunt is refused and the net comes back.
        String none = hunt(g);
        assertTrue(none.contains("Nothing stirs on this ground. Elsewhere you might find: Moonlight Gu"), none);
        // The refused hunt leaves the net count unchanged at 1.
        assertEquals(1, count(g, ModItems.GU_NET.get()));
    }

    @Test
    void aCreativeHuntNeedsNoNetAndAMissLosesTheGu() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/gamemode creative");
        // In creative the hunt starts with no net, and escape abandons the trial, which counts as
        // a miss.
        String out = g.run("key codex", "click Gu", "click Hunt wild Gu", "press escape");
        assertTrue(out.contains("The Gu slips the net and is gone into the undergrowth."), out);
        assertFalse(data(g).ownsGu(JADE));
    }

    @Test
    void refinementTakesItsMaterialsWhateverComesOfIt() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken");
        // With no spirit stones given, the refusal names the four needed.
        String missing = g.run("key codex", "click Gu", "click Refine");
        assertTrue(missing.contains("Missing materials: 4x "), missing);
        g.run("/give sundered_firmament:spirit_stone 5");
        // Three space presses play the refinement through; either success or collapse is accepted.
        String out = g.run("click Refine", "press space", "press space", "press space");
        assertTrue(out.contains("Refinement succeeds. Jade Skin Gu crawls into your aperture.")
                || out.contains("The refinement collapses."), out);
        // Four of the five stones are taken whichever way it ends.
        assertEquals(1, count(g, ModItems.SPIRIT_STONE.get()));
    }

    @Test
    void aSeatedGuLendsItsArtFeedsAndStarves() {
        GameRun g = cultivator(1);
        hunt(g);
        String seat = g.run("key codex", "click Gu", "click Seat");
        assertTrue(seat.contains("Jade Skin Gu settles into your aperture."), seat);
        // Assigns the Jade Skin art through the Arts tab, then casts with cast1 on a refilled
        // pool.
        g.run("click Arts", "click Jade Skin", "click Z", "press escape", "/cultivation essence 100", "key cast1");
        assertTrue(g.game.player().hasEffect(MobEffects.DAMAGE_RESISTANCE), "the Gu's art answers");
        // Days pass below: no wild desolate beast comes meanwhile (left alone, one grows into its phases and calls adds).
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "0.0"));
        try {
            // Creative feeding is free, so the Gu is fed as a survival player.
            String hungry = g.run("tick 60000", "/gamemode survival", "key codex", "click Gu", "click Feed");
            // After 60000 ticks the Gu is hungry, and with none of its food in hand the feed names
            // what it will eat.
            assertTrue(hungry.contains("Jade Skin Gu will only eat "), hungry);
            double hunger = data(g).guFullness(JADE);
            String fed = g.run("/give sundered_firmament:spirit_herb", "key codex", "click Gu", "click Feed");
            assertTrue(fed.contains("Jade Skin Gu feeds. ("), fed);
            // One spirit herb adds exactly 45 fullness.
            assertEquals(hunger + 45, data(g).guFullness(JADE), 1e-6);
            // Another 120000 ticks without food first print a starving warning, then the Gu dies
            // and is no longer owned.
            String starved = g.run("/gamemode creative", "tick 120000");
            assertTrue(starved.contains("Jade Skin Gu is starving."), starved);
            assertTrue(starved.contains("Jade Skin Gu has starved to death in your aperture."), starved);
            assertFalse(data(g).ownsGu(JADE));
        } finally {
            // Restores the spawn chance even if an assertion above failed, so the shared config is
            // not left altered.
            ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "1.0"));
        }
        String cast = g.run("tick 400", "/cultivation essence 100", "key cast1");
        // The art stays bound to cast1 but fails because its Gu is gone.
        assertTrue(cast.contains("Jade Skin belongs to a Gu you are not carrying, or one that has died."), cast);
    }

    @Test
    void anArtOutlivingItsGuCondensesIntoItAgain() {
        GameRun g = cultivator(1);
        hunt(g);
        // Seated and never fed, the Gu dies within 125000 ticks, leaving its art behind to
        // condense.
        g.run("key codex", "click Gu", "click Seat", "tick 125000");
        assertFalse(data(g).ownsGu(JADE));
        String list = g.run("/cultivation condense");
        // Listing shows the rank 1 Jade Skin needing 1.8 pools and no progress yet.
        assertTrue(list.contains("Jade Skin Gu  rank 1  1.8 pools  (0% done)"), list);
        String empty = g.run("/cultivation essence 50", "/cultivation condense jade_skin_gu");
        // 50 essence is not a full pool, so condensing does not begin.
        assertTrue(empty.contains("Condensing wants a full pool to begin. This will take 1.8 of them."), empty);
        String half = g.run("/cultivation essence 100", "key codex", "click Gu", "click Condense Jade Skin Gu");
        // One full pool of 100 brings it to 57%, and that progress persists onto the button label.
        assertTrue(half.contains("Jade Skin Gu: 57% condensed."), half);
        assertTrue(g.run("tick", "screen").contains("[Condense Jade Skin Gu  (57%)]"));
        // A second full pool completes it, and the Gu is owned again.
        String done = g.run("/cultivation essence 100", "click Condense Jade Skin Gu");
        assertTrue(done.contains("Jade Skin Gu condenses in your aperture."), done);
        assertTrue(data(g).ownsGu(JADE));
        assertTrue(g.run("/cultivation condense jade_skin_gu").contains("You already hold it."));
    }

    // ---- Killer moves ----

    @Test
    void twoSeatedGuOfComplementaryPathsPairIntoAKillerMove() {
        GameRun g = cultivator(2);
        hunt(g);
        // Night makes the same ground yield Moonlight Gu.
        g.run("/time set night");
        String moon = hunt(g);
        assertTrue(moon.contains("You net a wild Moonlight Gu."), moon);
        // After a single Seat click the two Gu are not both seated, so pairing is refused.
        String lone = g.run("key codex", "click Gu", "click Seat", "/cultivation killermove pair jade_skin_gu moonlight_gu");
        assertTrue(lone.contains("That Gu is not seated. A killer move uses what you carry, not what you own."), lone);
        // A second Seat follows, and Hunt clicked on the refreshed tab must not pair or fire the
        // move.
        String hunted = g.run("/cultivation essence 300", "key codex", "click Gu", "click Seat", "tick", "click Hunt wild Gu");
        assertFalse(hunted.contains("Twin Strike"), "Hunt sits beside Pair, not under it: " + hunted);
        String paired = g.run("key codex", "click Gu", "click Pair what is seated");
        assertTrue(paired.contains("Tidewater Moonlit Twin Strike"), paired);
        assertTrue(paired.contains("2 Gu, meticulously paired. It strikes as a rank 2 would."), paired);
        // Pairing spends 100 of the 300 essence.
        assertEquals(200, data(g).getEssence(), 1.0);
        assertTrue(g.run("/cultivation killermove").contains("Tidewater Moonlit Twin Strike  —  rank 2, 2 Gu"));
        g.run("/summon minecraft:ravager 2 64 2");
        // Takes the summoned ravager as the only living entity within 8 blocks of the player.
        LivingEntity target = g.game.level().getEntitiesOfClass(LivingEntity.class,
                g.game.player().getBoundingBox().inflate(8), e -> e != g.game.player()).get(0);
        String used = g.run("tick", "key codex", "click Gu", "click Use");
        // Using the move strikes the one target, lowers its health and records a single use.
        assertTrue(used.contains("Tidewater Moonlit Twin Strike  —  1 struck"), used);
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertEquals(1, data(g).killerMoveUses("Tidewater Moonlit Twin Strike"));
        // Withdrawing a Gu breaks the move, so the use command then refuses it.
        String apart = g.run("key codex", "click Gu", "click Withdraw",
                "/cultivation killermove use Tidewater Moonlit Twin Strike");
        assertTrue(apart.contains("Tidewater Moonlit Twin Strike has come apart. Its Gu are not all seated."), apart);
    }

    @Test
    void killerMoveCommandsRefuseWhatCannotBe() {
        GameRun g = cultivator(1);
        assertTrue(g.run("/cultivation killermove").contains("You have worked out no killer moves."));
        // A single Gu id is refused for falling short of two.
        assertTrue(g.run("/cultivation killermove pair jade_skin_gu").contains("A killer move needs at least two Gu."));
        // An unknown move name is refused.
        assertTrue(g.run("/cultivation killermove use Nameless Strike").contains("You hold no such move."));
    }
}
