/*
 * Checks the attunement-bound treasure verbs, astral river reaching, star binding, divination,
 * bloodline purity and forms, and attunement slots by playing scripted sessions through GameRun
 * and the Play helpers. Treasure tests begin from Play.crafter and Play.forge, then attune through
 * Codex clicks, and that order is needed because the verbs answer only to an attuned treasure.
 * Astral tests chain reach, then a river, then a star, and each later step needs the layer the
 * earlier one left. Results are read back from the player's data, inventory counts, attributes and
 * printed output.
 */
package dev.renlarix.cultivation;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.core.ModItems;

import org.junit.jupiter.api.Test;

/** Treasure verbs, astral reach, star binding, divination, bloodline, attunement. */
class AstralJobsTest {

    /** A crafter who has forged the named treasure and attuned it in the Codex. */
    private static GameRun attuned(String id) {
        // The clicks open the Codex Craft tab and attune the newly forged treasure, then close the
        // screen.
        GameRun g = Play.crafter();
        Play.forge(g, id);
        g.run("key codex", "click Craft", "click Attune", "press escape");
        return g;
    }

    // ---- Treasure verbs ----

    @Test
    void storedChargeIsReleasedFromTheCodex() {
        GameRun g = attuned("sundered_firmament:thunder_gourd");
        g.run("/cultivation essence 420", "/cultivation scroll \"sundered_firmament:qi_palm\"");
        // The scroll is selected by its hotbar slot, read, and its art bound to Z. Creative mode
        // comes last so the ravagers cannot end the session.
        g.run("select " + slotOf(g, "sundered_firmament:technique_scroll"), "use",
                "key codex", "click Arts", "click Azure Qi Palm", "click Z", "press escape", "/gamemode creative");
        // Four casts at freshly summoned ravagers, each followed by 100 ticks, should fill the
        // gourd to at least 10 charge.
        for (int i = 0; i < 4; i++) g.run("/summon minecraft:ravager 0 64 3", "key cast1", "tick 100");
        double charge = data(g).getTreasureCharge();
        assertTrue(charge >= 10, "charge " + charge);
        // The silverfish is summoned after the Codex is open, so it is close by when the release
        // is clicked.
        String out = g.run("key codex", "click Craft", "/summon minecraft:silverfish 0 64 2", "click Release  (");
        assertTrue(out.contains("All of it at once."), out);
        // Releasing empties the stored charge to exactly zero.
        assertEquals(0, data(g).getTreasureCharge());
    }

    @Test
    void treasureVerbsAnswerOnlyToAnAttunedTreasure() {
        GameRun g = Play.crafter();
        String none = g.run("/cultivation treasure conceals");
        assertTrue(none.contains("You carry nothing that does that."), none);
        Play.forge(g, "sundered_firmament:veil_jade");
        // Forging alone is not enough; the verb still refuses until the treasure is attuned.
        assertTrue(g.run("/cultivation treasure conceals").contains("You carry nothing that does that."));
        g.run("key codex", "click Craft", "click Attune", "press escape");
        String on = g.run("/cultivation treasure conceals");
        assertTrue(on.contains("You draw yourself in."), on);
        assertTrue(data(g).isConcealed());
        // Using the verb a second time turns concealment off again.
        assertTrue(g.run("/cultivation treasure conceals").contains("You stop hiding."));
        assertFalse(data(g).isConcealed());
        String passive = g.run("/cultivation treasure soul_defense");
        // A passive property is not a verb the command accepts.
        assertTrue(passive.contains("No such treasure verb."), passive);
    }

    @Test
    void leafCostsAFifthOfMaximumEssence() {
        GameRun g = attuned("sundered_firmament:spirit_tree_leaf");
        String poor = g.run("/cultivation treasure harvests");
        // With 0 essence the harvest is refused at a cost of 84, a fifth of the 420 maximum.
        assertTrue(poor.contains("A leaf costs 84 essence"), poor);
        String out = g.run("/cultivation essence 100", "/cultivation treasure harvests", "inv");
        assertTrue(out.contains("sundered_firmament:spirit_plant"), out);
        // 100 essence less 84 leaves 16.
        assertEquals(16, data(g).getEssence(), 1e-6);
    }

    @Test
    void mirrorCopiesAHeldSpiritPlantForTwelveStones() {
        GameRun g = attuned("sundered_firmament:twin_mirror");
        String empty = g.run("/cultivation treasure duplicates");
        assertTrue(empty.contains("Hold a spirit plant."), empty);
        g.run("/give sundered_firmament:spirit_plant 1", "/give sundered_firmament:spirit_stone 11");
        int plant = slotOf(g, "sundered_firmament:spirit_plant");
        // 11 stones are one short of the 12 the mirror asks.
        String poor = g.run("select " + plant, "/cultivation treasure duplicates");
        assertTrue(poor.contains("The mirror wants 12 spirit stones for one copy."), poor);
        g.run("/give sundered_firmament:spirit_stone 1", "/cultivation treasure duplicates");
        assertEquals(2, count(g, ModItems.SPIRIT_PLANT.get()));
        // Two plants and no stones show the copy was made and the 12 stones were all taken.
        assertEquals(0, count(g, ModItems.SPIRIT_STONE.get()));
    }

    @Test
    void brokenSwordIsSpentInOneBlow() {
        GameRun g = attuned("sundered_firmament:broken_immortal_sword");
        // The ravager stands 10 blocks off, inside the twenty-two-block reach, so at least one
        // target is struck.
        g.run("select " + slotOf(g, "sundered_firmament:artifact"), "/summon minecraft:ravager 0 64 10");
        String out = g.run("/cultivation treasure expends");
        assertTrue(out.contains("It is spent, and it will not come again."), out);
        assertTrue(out.contains("struck within twenty-two blocks.") && !out.contains("  0 struck"), out);
        // The sword is used up, so no artifact is left in the inventory.
        assertEquals(0, count(g, ModItems.ARTIFACT.get()));
    }

    // ---- Astral reach ----

    @Test
    void codexReachSensesTheFirstRiver() {
        GameRun g = new GameRun();
        // A single tick after the click lets the astral screen open before it is checked.
        g.run("/cultivation awaken", "/cultivation set 2 3", "key codex", "click Astral", "click Sense the rivers", "tick");
        assertTrue(Play.screen() instanceof dev.renlarix.client.screen.AstralAscentScreen);
        String out = Play.reachRiver(g);
        assertTrue(out.contains("You sense the first river."), out);
        assertEquals(1, data(g).getReachedLayer());
    }

    @Test
    void missedReachesFallBackAndAGreedyMissLosesEverything() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3");
        // Four space presses with no river caught end the reach with nothing sensed.
        String nothing = g.run("/cultivation reach", "tick", "press space", "press space", "press space", "press space");
        assertTrue(nothing.contains("You reach, and feel nothing at all."), nothing);
        g.run("/cultivation reach", "tick");
        Play.reachRiver(g);
        g.run("/cultivation reach", "tick");
        Play.reachRiver(g);
        // Two successful reaches leave the player at layer 2.
        assertEquals(2, data(g).getReachedLayer());
        String back = g.run("/cultivation reach", "tick", "press space", "press space", "press space");
        // A plain missed reach drops one layer, from 2 to 1.
        assertTrue(back.contains("You overreach and settle back to the first."), back);
        assertEquals(1, data(g).getReachedLayer());
        String lost = g.run("/cultivation reach greedy", "tick", "press space", "press space", "press space");
        assertTrue(lost.contains("The rivers slip away entirely."), lost);
        assertEquals(0, data(g).getReachedLayer());
        // A greedy miss loses every layer and leaves deviation at 0.18.
        assertEquals(0.18, data(g).getDeviation(), 1e-9);
    }

    @Test
    void reachNeedsAnApertureAndOpenSky() {
        GameRun g = new GameRun();
        String mortal = g.run("/cultivation reach");
        assertTrue(mortal.contains("You have no aperture. The rivers will not answer."), mortal);
        // The stone placed above the player counts as a roof, so an aperture is there but the sky
        // is not.
        String roofed = g.run("/cultivation awaken", "/setblock 0 66 0 minecraft:stone", "/cultivation reach");
        assertTrue(roofed.contains("Something stands between you and the sky."), roofed);
    }

    // ---- Star binding ----

    @Test
    void stargazingAtNightOpensTheBindingAndSpendsTheRiver() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/cultivation reach", "tick");
        Play.reachRiver(g);
        g.run("/cultivation essence 420", "/time set night", "key codex", "click Astral", "click Take a star", "tick");
        assertTrue(Play.screen() instanceof dev.renlarix.client.screen.StarBindingScreen);
        // The first layer is picked and the reach begun before the strikes.
        g.run("click L1", "click Reach for it");
        StringBuilder out = new StringBuilder();
        for (int pulse = 0; pulse < 3; pulse++)
            out.append(Play.strikeWhenAligned(g, 0xFFC9A227, 3, 24, 0xFF7CE0C0, 2, 16));
        out.append(g.run("tick"));
        boolean bound = out.indexOf(" descends into your aperture.") >= 0;
        // The binding may succeed or break. Either message must appear, and the count of bound
        // stars must match which one did.
        assertTrue(bound || out.indexOf("The resonance breaks. ") >= 0, out.toString());
        assertEquals(bound ? 1 : 0, data(g).getBoundStars().size());
        // Either way 420 less the 147 a reach costs leaves 273, which is 420 × 0.65.
        assertEquals(420 * 0.65, data(g).getEssence(), 3.0);
        // The reached river is spent whether or not the star binds.
        assertEquals(0, data(g).getReachedLayer());
    }

    @Test
    void stargazingWantsNightAndEssence() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/cultivation reach", "tick");
        Play.reachRiver(g);
        // In daytime the button shows as unable to bind, and clicking it explains why.
        String day = g.run("key codex", "click Astral", "click Cannot bind", "tick");
        assertTrue(day.contains("[Dev] The stars are drowned in daylight. Return at night."), day);
        String poor = g.run("/time set night", "click Cannot bind", "tick");
        // At night the next refusal is essence, with 147 needed and 0 held.
        assertTrue(poor.contains("Reaching for a star costs 147 essence. You hold 0."), poor);
    }

    // ---- Divination ----

    @Test
    void divineCommandReadsEachSubjectForEssenceAndKarma() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/cultivation essence 420");
        // PERIL in capitals is accepted, so subjects are read without regard to case.
        String out = g.run("/cultivation divine fortune", "/cultivation divine PERIL", "/cultivation divine adversary",
                "/cultivation divine opportunity");
        assertTrue(out.contains("You cast for fortune.") && out.contains("Toward Star Core:"), out);
        assertTrue(out.contains("You cast for peril."), out);
        assertTrue(out.contains("You stand alone. Nobody has declared against you."), out);
        assertTrue(out.contains("The nearest dragon vein runs"), out);
        // Four readings at 40 each take 160 of the 420 essence.
        assertEquals(420 - 4 * 40, data(g).getEssence(), 1.0);
        assertTrue(data(g).getKarma() > 0);
    }

    @Test
    void divinationRefusals() {
        GameRun g = new GameRun();
        assertTrue(g.run("/cultivation divine peril").contains("A mortal has nothing to read fate with."));
        g.run("/cultivation awaken");
        // An awakened player with no essence gets the price of 40.
        assertTrue(g.run("/cultivation divine peril").contains("Reading fate costs 40 essence."));
        // A subject outside the four is refused with the list of valid ones.
        assertTrue(g.run("/cultivation divine luck").contains("Fate answers to: opportunity, peril, fortune, adversary."));
    }

    @Test
    void fateMirrorReadsOpportunityThenPerilAfterItsCooldown() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/cultivation essence 420", "/give sundered_firmament:fate_mirror");
        String first = g.run("use");
        assertTrue(first.contains("You cast for opportunity."), first);
        String again = g.run("use");
        // A second use straight away reads nothing, because the mirror is cooling down.
        assertFalse(again.contains("You cast for"), again);
        String sneak = g.run("tick 200", "use sneak");
        // After 200 ticks the mirror reads again, and a sneaking use reads peril instead of
        // opportunity.
        assertTrue(sneak.contains("You cast for peril."), sneak);
    }

    @Test
    void codexReadFateOnceTheSoulStirs() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3");
        TechniqueJobsTest.stirSoul(g);
        String out = g.run("/cultivation essence 420", "key codex", "click Practice", "click Read Fate", "tick");
        assertTrue(out.contains("You cast for opportunity."), out);
    }

    // ---- Bloodline ----

    @Test
    void fireQilinLeavesAnEssenceThatAwakensTheBloodline() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/gamemode creative", "/cultivation desolate \"sundered_firmament:fire_qilin\"");
        var boss = g.game.level().getEntitiesOfClass(dev.renlarix.entity.DesolateBeastEntity.class,
                g.game.player().getBoundingBox().inflate(20)).get(0);
        boss.kill(); // as an operator's kill: the host's /kill reaches only the player
        // The boss's last position is read after it dies, and Dev is moved there so the dropped
        // essence is picked up during the following ticks.
        g.run("tick 5", String.format("/tp %d %d %d", boss.blockPosition().getX(), boss.blockPosition().getY(), boss.blockPosition().getZ()), "tick 20");
        String out = g.run("select " + slotOf(g, "sundered_firmament:bloodline_essence"), "use");
        assertTrue(out.contains("The Vermilion Flame Bloodline awakens in your blood."), out);
        assertEquals("sundered_firmament:vermilion_flame", data(g).getBloodlineId());
    }

    @Test
    void beastCoresRaisePurityThroughTheMilestones() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/give sundered_firmament:beast_core_lesser 20", "select 0");
        g.run("use");
        // Without a bloodline, using a core consumes nothing, so all 20 remain.
        assertEquals(20, count(g, ModItems.BEAST_CORE_LESSER.get()));
        g.run("/cultivation bloodline \"sundered_firmament:vermilion_flame\"");
        double start = data(g).getBloodlinePurity();
        String awakened = g.run("use", "use", "use", "use");
        assertTrue(awakened.contains("Your bloodline deepens: Awakened"), awakened);
        // Four cores add 16 purity, 4 each.
        assertEquals(start + 16, data(g).getBloodlinePurity(), 1e-9);
        assertEquals(16, count(g, ModItems.BEAST_CORE_LESSER.get()));
        String me = g.run("tick 100", "me");
        // After 100 ticks the Awakened stage gives night vision and fire resistance but not
        // regeneration.
        assertTrue(me.contains("effect minecraft:night_vision") && me.contains("effect minecraft:fire_resistance"), me);
        assertFalse(me.contains("effect minecraft:regeneration"), me);
        String manifest = g.run("use", "use", "use", "use", "use", "use");
        // Six more cores reach Manifest, which also teaches the bloodline's form.
        assertTrue(manifest.contains("Your bloodline deepens: Manifest") && manifest.contains("You can now assume its form."), manifest);
        assertTrue(data(g).knows("sundered_firmament:fire_dragon_form"));
    }

    @Test
    void partialFormsFromTheCodex() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 3 1", "/cultivation bloodline \"sundered_firmament:vermilion_flame\"",
                "/give sundered_firmament:beast_core_lesser 4", "select 0", "use", "use", "use", "use");
        String poor = g.run("key codex", "click Blood", "click Flame Wings");
        // With no essence, even an allowed form is refused.
        assertTrue(poor.contains("Not enough essence to hold that shape."), poor);
        String tooEarly = g.run("/cultivation essence 900", "click Vermilion Aura");
        assertTrue(tooEarly.contains("Vermilion Aura needs Manifest. Refine your bloodline further."), tooEarly);
        double speed = g.game.player().getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        String on = g.run("click Flame Wings", "tick", "render");
        assertTrue(on.contains("Flame Wings surfaces."), on);
        assertTrue(on.contains("sundered_firmament:textures/entity/form/wings.png"), on);
        assertEquals("flame_wings", dev.renlarix.client.ClientForms.get(g.game.player().getUUID()));
        // Flame Wings adds 0.03 movement speed on top of the value read before it surfaced.
        assertEquals(speed + 0.03, g.game.player().getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED), 1e-6);
        String off = g.run("key codex", "click Blood", "click Flame Wings", "tick");
        assertTrue(off.contains("The shape recedes."), off);
        // Once the form is dropped, the client-side record holds an empty string.
        assertEquals("", dev.renlarix.client.ClientForms.get(g.game.player().getUUID()));
    }

    @Test
    void aFormIsDroppedWhenItsUpkeepRunsOut() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation bloodline \"sundered_firmament:vermilion_flame\"",
                "/cultivation essence 10", "key codex", "click Blood", "click Ember Scales", "press escape");
        assertEquals("ember_scales", data(g).getActiveForm());
        String out = g.run("tick 600");
        // 600 ticks use up the 10 essence, and the form is dropped.
        assertTrue(out.contains("You cannot hold the shape any longer."), out);
        assertEquals("", data(g).getActiveForm());
    }

    // ---- Attunement ----

    @Test
    void anAttunedWardFlagArmoursItsBearerWardsOnCommandUntilReleased() {
        GameRun g = Play.crafter();
        Play.forge(g, "sundered_firmament:ward_flag");
        var armor = net.minecraft.world.entity.ai.attributes.Attributes.ARMOR;
        double bare = g.game.player().getAttributeValue(armor);
        String on = g.run("key codex", "click Craft", "click Attune", "screen");
        assertTrue(on.contains("ATTUNED  1 / 1"), on);
        // Attuning the flag adds 2.4 armour, 2 × 1.2, over the bare value.
        assertEquals(bare + 2 * 1.2, g.game.player().getAttributeValue(armor), 1e-3);
        assertTrue(ArtifactEffects.passive(g.game.player(), "wards") > 0);
        String ward = g.run("/cultivation treasure wards");
        assertTrue(ward.contains("The flag stands. Two minutes of quiet."), ward);
        // Warding lasts 2400 ticks from the current game time, the two minutes the message names.
        assertEquals(g.game.level().getGameTime() + 2400, data(g).getWardedUntil());
        g.run("click Release");
        assertFalse(data(g).isAttuned("sundered_firmament:ward_flag"));
        // Releasing restores the bare armour, so the bonus lasts only while the flag is attuned.
        assertEquals(bare, g.game.player().getAttributeValue(armor), 1e-6);
    }

    @Test
    void attunementSlotsAreLimitedByRealm() {
        GameRun g = Play.crafter();
        Play.forge(g, "sundered_firmament:ward_flag");
        Play.forge(g, "sundered_firmament:veil_jade");
        g.run("key codex", "click Craft", "click Attune");
        String full = g.run("click Attune");
        // The crafter's realm gives one slot, so the second attune is refused and only one
        // treasure is attuned.
        assertTrue(full.contains("All 1 attunement slots are taken."), full);
        assertEquals(1, data(g).getAttunedArtifacts().size());
    }

    /**
     * Searches only hotbar slots 0 to 8 by registry id and fails the test when the item is not
     * among them.
     */
    private static int slotOf(GameRun g, String item) {
        var items = g.game.player().getInventory().items;
        for (int i = 0; i < 9; i++)
            if (net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(items.get(i).getItem()).toString().equals(item)) return i;
        throw new AssertionError(item + " not on the hotbar");
    }
}
