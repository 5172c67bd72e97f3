/*
 * Drives a scripted game session through the Codex Craft tab to check alchemy, formation arrays,
 * talismans and treasures. The checks read the printed output, the inventory listing and block
 * state in the level. Each test builds a fresh GameRun and sets the cultivator up with slash
 * commands. It then opens a station's minigame by clicking and ticking, and hands off to a Play
 * helper that plays it through. Refusals are checked by moving the player away from the station or
 * leaving materials out before clicking the same buttons.
 */
package dev.renlarix.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.block.FormationCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Alchemy at the furnace, formation arrays, talismans and treasures. */
class CraftJobsTest {

    /**
     * Builds an awakened cultivator at realm 2 level 3 beside a pill furnace placed at 2 64 0,
     * with Alchemy taken through the Codex. When stocked, it adds exactly the two spirit herbs and
     * one cloudmoss that the refusal test reports as missing when they are absent.
     */
    private static GameRun alchemist(boolean stocked) {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/setblock 2 64 0 sundered_firmament:pill_furnace");
        if (stocked) g.run("/give sundered_firmament:spirit_herb 2", "/give sundered_firmament:cloudmoss 1");
        // Leaves the Craft tab open, so callers click Refine pill next without reopening the
        // Codex.
        g.run("key codex", "click Craft", "click Take Alchemy");
        return g;
    }

    // ---- Alchemy ----

    @Test
    void furnaceRefinesGradedPills() {
        GameRun g = alchemist(true);
        // A tick runs between the click and the screen check, so the furnace screen is open by the
        // time it is inspected.
        g.run("click Refine pill", "tick");
        assertTrue(Play.screen() instanceof dev.renlarix.client.screen.AlchemyScreen);
        String out = Play.tendFurnace(g);
        assertTrue(out.contains("The furnace opens: ") && out.contains(" x Qi Gathering Pill."), out);
        String inv = g.run("inv");
        assertTrue(inv.contains("sundered_firmament:pill_id=sundered_firmament:qi_gathering_pill"), inv);
        assertTrue(inv.contains("sundered_firmament:pill_grade="), inv);
        // A finished refine consumes its ingredients, so neither ingredient name may remain
        // anywhere in the listing.
        assertFalse(inv.contains("spirit_herb") || inv.contains("cloudmoss"), inv);
    }

    @Test
    void anUntendedFlameSpoilsTheIngredients() {
        GameRun g = alchemist(true);
        // With nobody tending the flame, 405 ticks is long enough for the mixture to scorch.
        String out = g.run("click Refine pill", "tick 405");
        assertTrue(out.contains("The mixture scorches and seizes. Nothing usable comes out."), out);
        // A spoiled refine yields no pill item, so no pill component key appears in the inventory.
        assertFalse(g.run("inv").contains("sundered_firmament:pill"));
    }

    @Test
    void alchemyWantsTheFurnaceAndEveryIngredient() {
        GameRun g = alchemist(false);
        // At 20 64 0 the player is well away from the furnace at 2 64 0, so the station refusal is
        // printed.
        String away = g.run("/tp 20 64 0", "click Refine pill");
        assertTrue(away.contains("Pills are refined at a Pill Furnace, not in your hands."), away);
        // Back at 0 64 0 beside the furnace with nothing given, the refusal lists each ingredient
        // with its count.
        String missing = g.run("/tp 0 64 0", "click Refine pill");
        assertTrue(missing.contains("Missing: 2x Spirit Herb, 1x Cloudmoss"), missing);
    }

    // ---- Formation arrays ----

    private static GameRun arrayMaster() {
        // Gives exactly two spirit stones; the abandoned-array test relies on that count being
        // used up by one attempt.
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3", "/give sundered_firmament:spirit_stone 2",
                "key codex", "click Craft", "click Take Formation Arts");
        return g;
    }

    @Test
    void anArrayIsLaidTicksItsFieldAndEndsItself() {
        GameRun g = arrayMaster();
        g.run("click Lay array", "tick");
        assertTrue(Play.screen() instanceof dev.renlarix.client.screen.FormationScreen);
        String out = Play.layArray(g);
        assertTrue(out.contains("Spirit Gathering Array settles into the ground."), out);
        // The array core is placed at the player's own spot.
        BlockPos at = new BlockPos(0, 64, 0);
        var core = (FormationCoreBlockEntity) g.game.level().getBlockEntity(at);
        assertEquals("sundered_firmament:spirit_gathering_array", core.getFormationId());
        int left = core.getTicksRemaining();
        // The charge is at most 7800 ticks, and the lower bound leaves room for ticks already
        // elapsed since the array was laid.
        assertTrue(left > 7700 && left <= 7800, "charge " + left);
        // Using the core prints its name followed by its status.
        String use = g.run("useon 0 64 0");
        assertTrue(use.contains("Spirit Gathering Array  -  "), use);
        // Eighty ticks on the field are enough for it to give the player Regeneration.
        g.run("tick 80");
        assertTrue(g.game.player().hasEffect(MobEffects.REGENERATION));
        // Ticking through the whole remaining charge runs it out, and the core's block becomes
        // air.
        g.run("tick " + left);
        assertTrue(g.game.level().getBlockState(at).isAir());
    }

    @Test
    void anAbandonedArrayCollapsesAndSpendsTheStones() {
        GameRun g = arrayMaster();
        // Pressing escape while the array is being drawn collapses it; the second tick lets that
        // outcome reach the output.
        String out = g.run("click Lay array", "tick", "press escape", "tick");
        assertTrue(out.contains("The lines refuse to close. The array collapses as you draw it."), out);
        assertTrue(g.game.level().getBlockState(new BlockPos(0, 64, 0)).isAir());
        // The stones are spent even on a collapse, so the next attempt reports two of them
        // missing.
        String again = g.run("key codex", "click Craft", "click Lay array");
        assertTrue(again.contains("Missing: 2x "), again);
    }

    @Test
    void anArrayNeedsClearSolidGround() {
        GameRun g = arrayMaster();
        // A stone block in the player's own space leaves no clear ground to lay on.
        String blocked = g.run("/setblock 0 64 0 minecraft:stone", "/tp 0 64 0", "click Lay array");
        assertTrue(blocked.contains("You need clear ground to lay an array."), blocked);
        // Teleporting six blocks up leaves air beneath the player, so the ground check refuses
        // instead.
        String air = g.run("/tp 0 70 0", "key codex", "click Craft", "click Lay array");
        assertTrue(air.contains("An array needs solid ground beneath it."), air);
    }

    // ---- Talismans and treasures ----

    @Test
    void aTalismanIsCutAtTheInscriptionTable() {
        // Play.crafter supplies the base cultivator; the jade slip and two stones are given before
        // the talisman is chosen.
        GameRun g = Play.crafter();
        g.run("/give sundered_firmament:jade_slip 1", "/give sundered_firmament:spirit_stone 2", "key codex", "click Craft");
        // Selects the iron skin talisman in the talisman list so that Inscribe acts on it.
        Play.choose(g, "talisman", "sundered_firmament:iron_skin_talisman", "Inscribe");
        g.run("click Inscribe", "tick");
        assertTrue(Play.screen() instanceof dev.renlarix.client.screen.InscriptionScreen);
        String out = Play.cutInscription(g);
        assertTrue(out.contains("Iron Skin Talisman completed at "), out);
        String inv = g.run("inv");
        // The talisman lands as an artifact item carrying its id and a forged flag.
        assertTrue(inv.contains("artifact_id=sundered_firmament:iron_skin_talisman") && inv.contains("artifact_forged=true"), inv);
    }

    @Test
    void anEvenPourForgesATreasureAndALopsidedOneTearsIt() {
        GameRun g = Play.crafter();
        // An even pour through Play.forge grades this treasure at 120% quality.
        String even = Play.forge(g, "sundered_firmament:veil_jade");
        assertTrue(even.contains("Concealing Veil Jade completed at 120% quality."), even);
        g.run("/give sundered_firmament:jade_slip 2", "/give sundered_firmament:spirit_stone 2", "key codex", "click Craft", "click Forge");
        // A 30, 0, 0 pour is lopsided enough to tear the material.
        String torn = Play.pour(g, 30, 0, 0);
        assertTrue(torn.contains("The material tears apart under its own imbalance."), torn);
        // Only the first, even treasure remains: the torn attempt adds no second ARTIFACT stack.
        assertEquals(1, g.game.player().getInventory().items.stream()
                .filter(s -> s.is(dev.renlarix.core.ModItems.ARTIFACT.get())).count());
    }

    @Test
    void artifactsWantTheirStationAndIngredients() {
        GameRun g = Play.crafter();
        // With nothing given beyond what Play.crafter provides, Forge refuses with a missing list.
        String missing = g.run("key codex", "click Craft", "click Forge");
        assertTrue(missing.contains("Missing: "), missing);
        // The Codex is reopened before each click, so both station refusals are gathered in one
        // output.
        String away = g.run("/tp 20 64 0", "key codex", "click Craft", "click Forge",
                "key codex", "click Craft", "click Inscribe");
        assertTrue(away.contains("Treasures are forged at a Refinement Forge."), away);
        assertTrue(away.contains("Talismans are cut at an Inscription Table."), away);
    }
}
