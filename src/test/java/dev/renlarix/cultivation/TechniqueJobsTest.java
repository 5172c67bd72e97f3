/*
 * Drives a full game through text commands to check techniques, fusion, the practice trials and
 * divine sense. Most tests start from cultivator, learn arts with learnAndBind, binding Z, X, C
 * and V in that order, then fire them with the cast1 to cast4 keys. The tests assert both on the
 * printed output of GameRun.run and on the player data read through data(g). Trials are played by
 * the TrialPlay helpers, which keep acting until the minigame screen closes. stirSoul runs those
 * soul focus trials so that divine sense can be tested once the soul has stirred.
 */
package dev.renlarix.cultivation;

import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.client.ClientCooldowns;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Techniques, fusion, trials, divine sense. */
class TechniqueJobsTest {

    /**
     * This id is the key for usesOf, equippedAt and the client cooldown lookup, so it must match
     * the id that learnAndBind is given.
     */
    private static final String PALM = "sundered_firmament:qi_palm";

    /** A cultivator of the given realm, in creative so that stray mobs and world events do not end the test. */
    static GameRun cultivator(int realm) {
        GameRun g = new GameRun();
        // Awakening comes before the realm is set, as in every test here, and the second value of
        // set is always 1.
        g.run("/cultivation awaken", "/cultivation set " + realm + " 1", "/gamemode creative");
        return g;
    }

    /** Studies the scroll of an art and binds it in the Codex ARTS tab to the slot key (Z, X, C or V). */
    static String learnAndBind(GameRun g, String id, String name, String key) {
        // The select 0 step takes the new scroll from hotbar slot 0. That holds only while slot 0
        // is free, and each successful study consumes its scroll (a refused scroll stays, as
        // scrollsRefuseTheUnreadyAndAreKeptWhenRefused shows). The Codex steps pick the art by its
        // visible name and then the slot by its key label, and all printed output is returned.
        return g.run("/cultivation scroll \"sundered_firmament:" + id + "\"", "select 0", "use",
                "key codex", "click Arts", "click " + name, "click " + key, "press escape");
    }

    /** The first living thing other than a player near the spawn. */
    static LivingEntity mob(GameRun g) {
        // The box reaches 16 blocks each way from the player. get(0) throws when no non-player is
        // inside it, so callers summon a mob first.
        return g.game.level().getEntitiesOfClass(LivingEntity.class,
                g.game.player().getBoundingBox().inflate(16), e -> !(e instanceof Player)).get(0);
    }

    /** Soul focus trials played well until the soul stirs (stage 1). */
    static void stirSoul(GameRun g) {
        // There are up to 10 attempts, and the loop stops as soon as the soul stage leaves 0. Each
        // attempt refills essence, because a focus costs 30 essence as
        // trialsRefuseWhatTheCultivatorCannotPay shows.
        for (int i = 0; i < 10 && data(g).getSoulStage() == 0; i++) {
            g.run("/cultivation essence 1000", "key codex", "click Practice", "click Focus Soul");
            // 19 is the show time focusSoul uses to count how many times a lit glyph repeats, so
            // it must match how long the screen keeps each glyph lit.
            TrialPlay.focusSoul(g, 19);
            // The 600 ticks pass so that the next attempt is not refused for following the last
            // one too soon, the refusal circulationPlayedWellFillsTheDantian checks.
            g.run("tick 600");
        }
        assertTrue(data(g).getSoulStage() > 0, "the soul did not stir in 10 soul focus trials");
    }

    // ---- Techniques ----

    @Test
    void scrollIsStudiedBoundInTheCodexAndCast() {
        GameRun g = cultivator(1);
        String learnt = learnAndBind(g, "qi_palm", "Azure Qi Palm", "Z");
        assertTrue(learnt.contains("You study Azure Qi Palm and grasp its opening form."), learnt);
        assertEquals(PALM, data(g).equippedAt(0));
        // The ravager stands three blocks along +z from the spawn point, which is the direction
        // the caster faces, as the cloud step check z > 3 shows.
        g.run("/summon minecraft:ravager 0.5 64 3.5", "/cultivation essence 100");
        LivingEntity target = mob(g);
        g.run("key cast1");
        assertTrue(target.getHealth() < target.getMaxHealth(), "health " + target.getHealth());
        assertEquals(1, data(g).usesOf(PALM));
        assertTrue(data(g).getEssence() < 100);
        // The cooldown is read on the client side, so this passing shows the server sent it over.
        assertTrue(ClientCooldowns.remaining(PALM) > 0, "the cooldown reached the client");
    }

    @Test
    void scrollsRefuseTheUnreadyAndAreKeptWhenRefused() {
        // A fresh run without /cultivation awaken gives a mortal with no aperture.
        GameRun g = new GameRun();
        String mortal = g.run("/cultivation scroll \"" + PALM + "\"", "use");
        assertTrue(mortal.contains("Without an open aperture, the art has nowhere to take root."), mortal);
        // The palm scroll refused above stays in slot 0, so the kiln scroll lands in slot 1 and
        // the jade scroll below lands in slot 2.
        g.run("/cultivation awaken", "/cultivation set 1 1", "/cultivation scroll \"sundered_firmament:kiln_domain\"", "select 1");
        String realm = g.run("use");
        assertTrue(realm.contains("Kiln of Burning Heaven lies beyond your realm."), realm);
        g.run("/cultivation scroll \"sundered_firmament:jade_skin\"", "select 2");
        String gu = g.run("use");
        assertTrue(gu.contains("This art belongs to a Gu. It cannot be learned from paper"), gu);
        // Now awake, the player studies the palm scroll in slot 0, which consumes it, so the
        // second palm scroll lands in slot 0 and is refused as already known.
        String known = g.run("select 0", "use", "/cultivation scroll \"" + PALM + "\"", "select 0", "use");
        assertTrue(known.contains("You already know Azure Qi Palm."), known);
        // Only the palm was learnt, because the kiln and jade refusals add no entry.
        assertEquals(1, data(g).getTechniqueUses().size());
        assertFalse(g.game.player().getInventory().items.get(0).isEmpty(), "a refused scroll stays");
    }

    @Test
    void castsAreRefusedForAnEmptySlotShortEssenceAndCooldown() {
        GameRun g = cultivator(1);
        assertTrue(g.run("key cast2").contains("That slot is empty."));
        learnAndBind(g, "qi_palm", "Azure Qi Palm", "Z");
        // Unbound by a method, the palm costs 8 x 2.2 essence.
        String poor = g.run("/cultivation essence 10", "key cast1");
        assertTrue(poor.contains("Not enough essence (18 needed)."), poor);
        // The first cast spends essence and starts the cooldown, and the second cast in the same
        // step is refused with the time left.
        String hot = g.run("/cultivation essence 100", "key cast1", "key cast1");
        assertTrue(hot.contains("Azure Qi Palm: 3.7s"), hot);
        // The usesOf count stays at 1, so neither the short-essence refusal nor the cooldown
        // refusal counted as a use.
        assertEquals(1, data(g).usesOf(PALM));
    }

    @Test
    void strikeForbiddenHexAndSoulArtsReachTheMobAhead() {
        GameRun g = cultivator(3);
        learnAndBind(g, "rooting_curse", "Rooting Curse", "Z");
        learnAndBind(g, "blood_burning_strike", "Blood Burning Strike", "X");
        learnAndBind(g, "soul_lance", "Soul Piercing Lance", "C");
        learnAndBind(g, "qi_palm", "Azure Qi Palm", "V");
        g.run("/summon minecraft:ravager 0.5 64 3.5", "/cultivation essence 1000");
        LivingEntity target = mob(g);
        g.run("key cast1");
        // The rooting hex is checked as Slowness of amplifier 5 or more, together with no jump.
        assertTrue(target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() >= 5, "rooted");
        assertEquals(0, target.getAttributeValue(Attributes.JUMP_STRENGTH), "it cannot jump");
        g.run("tick 60");
        // After 60 ticks the jump strength is back at 0.42, so the hex lasted no longer than that.
        assertEquals(0.42, target.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-6, "until the hex ends");
        float before = target.getHealth();
        // Deviation is read before the forbidden strike so that its cost shows as a rise.
        double deviation = data(g).getDeviation();
        g.run("key cast2");
        assertTrue(target.hasEffect(MobEffects.WITHER), "the forbidden strike withers");
        assertTrue(data(g).getDeviation() > deviation, "and costs the caster");
        assertTrue(target.getHealth() < before);
        g.run("tick 20");
        target.discard(); // the withering may have finished it: a fresh ravager in the line of sight
        // The caster is put back at the spawn so that the new ravager is again three blocks ahead.
        g.run("/summon minecraft:ravager 0.5 64 3.5", "/tp 0.5 64 0.5");
        target = mob(g);
        before = target.getHealth();
        String soul = g.run("key cast3");
        assertFalse(soul.contains("finds no soul to touch"), soul);
        assertTrue(target.getHealth() < before, "the soul lance hurts");
        // A third ravager is summoned for the palm, and only the miss message is checked.
        String out = g.run("/summon minecraft:ravager 0.5 64 3.5", "key cast4");
        assertFalse(out.contains("strikes empty air"), out);
    }

    @Test
    void defenseEyeMovementAndStanceArtsChangeTheCaster() {
        GameRun g = cultivator(1);
        learnAndBind(g, "golden_bell", "Golden Bell Shield", "Z");
        learnAndBind(g, "spirit_sight", "Spirit Sight", "X");
        learnAndBind(g, "cloud_step", "Drifting Cloud Step", "C");
        learnAndBind(g, "mountain_stance", "Immovable Mountain Stance", "V");
        g.run("/cultivation essence 100", "key cast1", "key cast2");
        Player p = g.game.player();
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE) && p.hasEffect(MobEffects.ABSORPTION));
        assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        // Ten ticks give the step time to move the caster before z is read.
        g.run("key cast3", "tick 10");
        assertTrue(p.getZ() > 3, "the step carries the caster forward: z " + p.getZ());
        assertTrue(g.run("key cast4").contains("You settle into Immovable Mountain Stance."));
        assertEquals("sundered_firmament:mountain_stance", data(g).getStance());
        // Casting the stance key a second time drops the stance, after which getStance reads as an
        // empty string.
        assertTrue(g.run("tick 60", "key cast4").contains("You drop Immovable Mountain Stance."));
        assertEquals("", data(g).getStance());
    }

    @Test
    void domainTransformationSupportAndHealArts() {
        // Realm 4 is used because at realm 1 the kiln scroll is refused as beyond the realm.
        GameRun g = cultivator(4);
        learnAndBind(g, "kiln_domain", "Kiln of Burning Heaven", "Z");
        learnAndBind(g, "savage_ape_body", "Savage Ape Body", "X");
        learnAndBind(g, "qi_gathering_breath", "Qi Gathering Breath", "C");
        learnAndBind(g, "verdant_mending", "Verdant Mending", "V");
        String out = g.run("/cultivation essence 2000", "key cast1", "key cast2", "key cast3");
        assertTrue(out.contains("You unfurl Kiln of Burning Heaven."), out);
        assertTrue(out.contains("Your shape gives way to Savage Ape Body."), out);
        assertTrue(out.contains("Qi Gathering Breath: +"), out);
        assertTrue(g.game.player().hasEffect(MobEffects.DAMAGE_BOOST));
        // Health is set directly so that the heal has room to show a rise.
        g.game.player().setHealth(4);
        g.run("key cast4");
        assertTrue(g.game.player().getHealth() > 4, "healed to " + g.game.player().getHealth());
    }

    // ---- 18 (mastery) and 19. Fusion ----

    @Test
    void fortyCastsDeepenArtsWhichMergeFoldsOrHurtsOne() {
        GameRun g = cultivator(2);
        learnAndBind(g, "qi_palm", "Azure Qi Palm", "Z");
        learnAndBind(g, "flame_finger", "Ember Finger", "X");
        String early = g.run("key codex", "click Arts", "click Merge");
        // Either art may be named first, so both refusal messages are accepted.
        assertTrue(early.contains("Azure Qi Palm is only at Initial. Merging needs Small Success.")
                || early.contains("Ember Finger is only at Initial. Merging needs Small Success."), early);
        String cast = "";
        // Each round closes any open Codex, refills essence and casts both arts. It then waits 100
        // ticks (5 s at 20 ticks per second), longer than the palm's 3.7 s left just after a cast,
        // so no round hits a cooldown.
        for (int i = 0; i < 40; i++) cast += g.run("press escape", "/cultivation essence 300", "key cast1", "key cast2", "tick 100");
        assertTrue(cast.contains("Azure Qi Palm deepens to Small Success."), cast);
        // Forty rounds give exactly 40 palm uses, enough to reach Small Success.
        assertEquals(40, data(g).usesOf(PALM));
        String odds = g.run("key codex", "click Arts", "screen");
        // The screen shows the mastery label cut short.
        assertTrue(odds.contains("Small Su.."), odds);
        assertTrue(odds.contains("-> Ember Sky Palm") && odds.contains("% to hold  (failure injures a component)"), odds);
        String merged = g.run("/cultivation essence 300", "click Merge", "tick");
        // Merging takes 60 essence, 300 - 60 = 240, whether the merge holds or fails.
        assertEquals(240, data(g).getEssence(), 1.0, "the merge costs 60 essence either way");
        // The screen gives the merge a percentage chance to hold, so the test checks both
        // outcomes.
        if (merged.contains("The two arts fold into one: Ember Sky Palm")) {
            // The merged art starts at 150 uses and replaces the palm.
            assertEquals(150, data(g).usesOf("sundered_firmament:ember_palm"));
            assertFalse(data(g).knows(PALM));
        } else {
            assertTrue(merged.contains("The merging comes apart."), merged);
            assertEquals(1, data(g).injuredArtCount());
            String hurt = g.run("click Merge");
            assertTrue(hurt.contains("is still hurt from a failed merging. Give it time."), hurt);
            // The Dantian tab counts the injured art as unable to be cast.
            String dantian = g.run("click Dantian", "screen");
            assertTrue(dantian.contains("1 art(s) cannot be cast"), dantian);
        }
    }

    // ---- Trials ----

    @Test
    void circulationPlayedWellFillsTheDantian() {
        GameRun g = cultivator(2);
        g.run("key codex", "click Practice");
        String out = g.run("click Circulate Qi");
        // The click output is passed as the failure message, to show why no minigame opened.
        assertTrue(TrialPlay.open(), out);
        out = TrialPlay.circulate(g);
        assertTrue(out.contains("Circulation complete. +"), out);
        // Essence must end above 30 after a well-played circulation.
        assertTrue(data(g).getEssence() > 30);
        String again = g.run("key codex", "click Practice", "click Circulate Qi");
        // A second circulation straight after the first is refused with a wait.
        assertTrue(again.contains("You are not settled enough to try again ("), again);
    }

    @Test
    void trialsRefuseWhatTheCultivatorCannotPay() {
        // The run starts unawakened, so circulation is refused before anything else.
        GameRun g = new GameRun();
        assertTrue(g.run("key codex", "click Practice", "click Circulate Qi").contains("Open your aperture first."));
        g.run("/cultivation awaken", "/cultivation set 2 1", "/cultivation essence 0");
        String out = g.run("key codex", "click Practice", "click Focus Soul");
        assertTrue(out.contains("Focusing the soul costs 30 essence."), out);
        out = g.run("key codex", "click Practice", "click Contemplate");
        assertTrue(out.contains("You know no art to contemplate."), out);
        // Health 5 is low enough for Temper Body to refuse.
        g.game.player().setHealth(5);
        out = g.run("key codex", "click Practice", "click Temper Body");
        assertTrue(out.contains("You are too injured to temper anything."), out);
        // None of the refused trials leaves a minigame open.
        assertFalse(TrialPlay.open());
    }

    @Test
    void soulFocusAndContemplationPlayedWell() {
        GameRun g = cultivator(2);
        learnAndBind(g, "qi_palm", "Azure Qi Palm", "Z");
        g.run("/cultivation essence 300", "key codex", "click Practice", "click Focus Soul");
        String soul = TrialPlay.focusSoul(g, 19);
        // The message reports a soul-stage progress of 33% after one trial played well.
        assertTrue(soul.contains("Soul focus: Dormant 33%"), soul);
        g.run("/cultivation essence 300", "key codex", "click Practice", "click Contemplate");
        String insight = TrialPlay.comprehend(g);
        assertTrue(insight.contains("Azure Qi Palm: "), insight);
        // Learning gives 0 uses (the first test reads 1 after a single cast), so contemplation
        // alone adds at least 25.
        assertTrue(data(g).usesOf(PALM) >= 25, "uses " + data(g).usesOf(PALM));
    }

    // ---- Divine sense ----

    @Test
    void divineSenseSweepsOnceTheSoulStirs() {
        GameRun g = cultivator(1);
        // Before stirSoul the soul stage is 0 and the sweep is refused.
        String dormant = g.run("key divine_sense");
        assertTrue(dormant.contains("Your soul is dormant. Temper it before it can reach past your skin."), dormant);
        stirSoul(g);
        g.run("/summon minecraft:ravager 5 64 5");
        String poor = g.run("/cultivation essence 10", "key divine_sense");
        // A sweep needs 23 essence, so 10 is refused.
        assertTrue(poor.contains("A sweep costs 23 essence."), poor);
        String sweep = g.run("/cultivation essence 100", "key divine_sense");
        assertTrue(sweep.contains("Your divine sense sweeps 26 blocks."), sweep);
        assertTrue(sweep.contains("1 living thing(s), now outlined to you."), sweep);
        // Each creature the sweep finds is given the Glowing effect.
        assertTrue(mob(g).hasEffect(MobEffects.GLOWING));
        String codex = g.run("key codex", "click Practice", "click Divine Sense");
        // The Codex Divine Sense button gives the same sweep as the key.
        assertTrue(codex.contains("Your divine sense sweeps 26 blocks."), codex);
    }
}
