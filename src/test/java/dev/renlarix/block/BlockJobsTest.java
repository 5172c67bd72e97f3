/*
 * Exercises each mod block through console lines on a fresh GameRun per test. Each test checks the
 * printed text together with world state: block entities, block states, inventories and item
 * entities dropped near a spot. The tests depend on the order of their lines: awaken before
 * cultivator-gated uses, give items before spending them, and switch to creative to skip costs.
 * ANCHOR is the shared spot for stations, the qi font and the cave anchor. dropsNear and cave read
 * the level the run left behind.
 */
package dev.renlarix.block;

import static dev.renlarix.GameRun.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModItems;
import dev.renlarix.sect.SectData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The mod's blocks, used from the console. */
class BlockJobsTest {

    /**
     * cave() and the qi font cast assume the block placed here is of the expected type; any other
     * block entity throws ClassCastException.
     */
    private static final BlockPos ANCHOR = new BlockPos(2, 64, 0);

    /**
     * new AABB(pos) is the block's unit cube, and inflate grows every side by radius. A radius of
     * 3 therefore searches a box 7 blocks wide centred on the block.
     */
    private static List<ItemEntity> dropsNear(GameRun g, BlockPos pos, double radius) {
        return g.game.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(radius));
    }

    /**
     * Returns null when no block entity stands at ANCHOR, so callers fail on their first method
     * call.
     */
    private static CaveHeavenAnchorBlockEntity cave(GameRun g) {
        return (CaveHeavenAnchorBlockEntity) g.game.level().getBlockEntity(ANCHOR);
    }

    // ---- craft stations ----

    @Test
    void craftStationsOpenTheCraftPageForTheirDiscipline() {
        GameRun g = new GameRun();
        // The pill furnace at ANCHOR is used before any discipline is taken, so it refuses.
        String out = g.run("/cultivation awaken", "/setblock 2 64 0 sundered_firmament:pill_furnace",
                "/setblock 2 64 2 sundered_firmament:inscription_table", "/setblock 0 64 2 sundered_firmament:refinement_forge",
                "useon 2 64 0");
        assertTrue(out.contains("You do not practise Alchemy. Take the path in your Codex first."), out);

        // Taking Alchemy and Refinement fills both craft slots (2 / 2), so the inscription table
        // at 2 64 2 is still refused later.
        g.run("key codex", "click Craft", "click Take Alchemy", "click Take Refinement", "press escape");
        out = g.run("useon 2 64 0", "screen");
        assertTrue(out.contains("CRAFTS  2 / 2") && out.contains("Refine pill"), out);
        out = g.run("press escape", "useon 0 64 2", "screen");
        assertTrue(out.contains("CRAFTS  2 / 2"), out);
        out = g.run("press escape", "useon 2 64 2", "screen");
        assertTrue(out.contains("You do not practise Inscription."), out);
        // A refused station opens no screen.
        assertTrue(out.contains("No screen open"), out);
    }

    // ---- qi font ----

    @Test
    void qiFontIsReadAndClaimedForTheSect() {
        GameRun g = new GameRun();
        String out = g.run("/setblock 2 64 0 sundered_firmament:qi_font", "tick 2", "useon 2 64 0");
        assertTrue(out.contains("Reaches 24 blocks. Ambient qi +0.50 at the heart."), out);
        // A mortal outside any sect only reads the font and claims nothing.
        assertFalse(out.contains("claims"), out);

        // 80 stones are given as 64 + 16, then the sect is founded at realm 3.
        g.run("/cultivation awaken", "/cultivation set 3 1", "/give sundered_firmament:spirit_stone 64",
                "/give sundered_firmament:spirit_stone 16", "/cultivation sect found Azure", "select 5");
        out = g.run("useon 2 64 0"); // founding took 64 of the 80 stones
        assertTrue(out.contains("32 Spirit Stones are needed to claim a blessed land."), out);

        // Adding 32 to the 16 left makes 48, which covers the 32 needed; the second use then takes
        // the already-held branch.
        out = g.run("/give sundered_firmament:spirit_stone 32", "useon 2 64 0", "useon 2 64 0");
        assertTrue(out.contains("The Azure claims a blessed land."), out);
        assertTrue(out.contains("The Azure already holds this land."), out);
        QiFontBlockEntity font = (QiFontBlockEntity) g.game.level().getBlockEntity(ANCHOR);
        // The font stores the owning sect's id, looked up here by name.
        assertEquals(SectData.get(g.game.server()).byName("Azure").id(), font.getOwner());
    }

    // ---- inheritance stone ----

    @Test
    void landSpiritBequeathsOnceItsObsessionIsMet() {
        GameRun g = new GameRun();
        // The stone at 1 64 3 is a spirit that died one step short of realm 8.
        String out = g.run("/cultivation awaken", "/setblock 1 64 3 sundered_firmament:inheritance_stone",
                "useon 1 64 3");
        // At realm 1 the spirit only answers and gives nothing, which the manual count confirms.
        assertTrue(out.contains("The land answers you.") && out.contains("(realm 1 of 8)"), out);
        assertEquals(0, count(g.game.player(), ModItems.CULTIVATION_MANUAL.get()));

        // Realm 8 meets the obsession, so the stone yields one manual and turns into chiseled
        // deepslate.
        out = g.run("/cultivation set 8 1", "useon 1 64 3");
        assertTrue(out.contains("The land yields."), out);
        assertEquals(1, count(g.game.player(), ModItems.CULTIVATION_MANUAL.get()));
        assertTrue(g.game.level().getBlockState(new BlockPos(1, 64, 3)).is(Blocks.CHISELED_DEEPSLATE));
    }

    @Test
    void inheritanceStoneRefusesForce() {
        GameRun g = new GameRun();
        // Breaking is refused with a message, and the stone stays in place.
        String out = g.run("/setblock 1 64 3 sundered_firmament:inheritance_stone", "break 1 64 3");
        assertTrue(out.contains("The land does not care that you are strong."), out);
        assertTrue(g.game.level().getBlockState(new BlockPos(1, 64, 3)).is(ModBlocks.INHERITANCE_STONE.get()));
    }

    // ---- cave heaven anchor ----

    @Test
    void anchorIsClaimedOnPlacingAndBanksEssenceForItsOwner() {
        GameRun g = new GameRun();
        // Using the anchor item against 2 63 0 places it at 2 64 0, which is ANCHOR; the placer
        // becomes its owner, and the second use reads its status.
        String out = g.run("/cultivation awaken", "/give sundered_firmament:cave_heaven_anchor", "useon 2 63 0",
                "useon 2 64 0");
        assertTrue(cave(g).isOwner(g.game.player()));
        assertTrue(out.contains("Cave Heaven tier 1  -  radius 14  -  qi +0.18  -  gathering 12/min"), out);

        // 300 ticks is 15 seconds at 20 ticks a second, a quarter of a minute. At 12 a minute that
        // banks 3 essence, all of which is drawn.
        out = g.run("tick 300", "useon 2 64 0");
        assertTrue(out.contains("You draw 3 essence from the cave. (0 still held)"), out);
        // The tolerance absorbs floating-point error in the essence sum.
        assertTrue(g.game.player().getData(ModAttachments.CULTIVATOR).getEssence() >= 3.0 - 1e-6);

        // A second player using the anchor is turned away with an actionbar line naming the owner.
        out = g.run("join Bob", "as Bob useon 2 64 0");
        assertTrue(out.contains("[Bob actionbar] This Cave Heaven answers to Dev."), out);
    }

    @Test
    void sneakUseDeepensTheCaveForItsPrice() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/setblock 2 64 0 sundered_firmament:cave_heaven_anchor",
                "/give sundered_firmament:spirit_stone 8", "/give sundered_firmament:beast_king_core 1", "select 8");
        // Baseline count taken after the give, so each spend is measured against it.
        int stones = count(g.game.player(), ModItems.SPIRIT_STONE.get());
        String out = g.run("useon 2 64 0 sneak");
        assertTrue(out.contains("The cave deepens to tier 2. Radius 20, qi +0.36."), out);
        // Deepening to tier 2 cost exactly 8 stones and the single core.
        assertEquals(stones - 8, count(g.game.player(), ModItems.SPIRIT_STONE.get()));
        assertEquals(0, count(g.game.player(), ModItems.BEAST_KING_CORE.get()));
        // 16 more stones brings the total to stones + 8. Tier 3 also wants 2 cores and none are
        // left, so it is refused and nothing is taken.
        out = g.run("/give sundered_firmament:spirit_stone 16", "useon 2 64 0 sneak");
        assertTrue(out.contains("Deepening to tier 3 needs 16 Spirit Stones, 2 Beast King Cores."), out);
        assertEquals(stones + 8, count(g.game.player(), ModItems.SPIRIT_STONE.get()), "a refused deepening takes no stones");

        // Creative pays nothing. From tier 2 the four sneak uses reach tiers 3, 4 and 5, and the
        // fourth is refused because tier 6 would exceed its holder.
        out = g.run("/gamemode creative", "useon 2 64 0 sneak", "useon 2 64 0 sneak", "useon 2 64 0 sneak",
                "useon 2 64 0 sneak");
        assertEquals(5, cave(g).getTier());
        assertTrue(out.contains("A cave cannot be deeper than the one who holds it. Tier 6 needs "), out);
    }

    @Test
    void breakingAnotherOnesCaveSpillsItsEssence() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/give sundered_firmament:cave_heaven_anchor", "useon 2 63 0",
                "/gamemode creative", "select 8");
        // Four creative deepenings take the cave from tier 1 to tier 5.
        for (int i = 0; i < 4; i++) g.run("useon 2 64 0 sneak");
        // 400 ticks is a third of a minute, so 192 a minute banks about 64, above the 50 checked.
        g.run("/tp 20 64 20", "tick 400"); // tier 5 gathers 192 a minute
        assertTrue(cave(g).getBanked() > 50);

        // Breaking by a non-owner notifies the owner, tells the breaker and spills spirit stones
        // near the anchor.
        String out = g.run("join Bob", "as Bob break 2 64 0");
        assertTrue(out.contains("[Dev] Your Cave Heaven at 2 64 0 has been broken open by Bob."), out);
        assertTrue(out.contains("[Bob] You break open another cultivator's cave."), out);
        assertTrue(dropsNear(g, ANCHOR, 3).stream().anyMatch(e -> e.getItem().is(ModItems.SPIRIT_STONE.get())));
    }

    @Test
    void deepCaveGrowsMixedHerbsAndDrawsACalamity() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/give sundered_firmament:cave_heaven_anchor", "useon 2 63 0",
                "/gamemode creative", "select 8");
        for (int i = 0; i < 4; i++) g.run("useon 2 64 0 sneak");
        g.run("/tp 30 64 30");
        Set<Item> herbs = new HashSet<>();
        // 8 × 1500 gives 12,000 ticks, enough for about eight herbs; drops are gathered after each
        // step.
        for (int i = 0; i < 8; i++) { // tier 5 sprouts a herb every 1500 ticks
            g.run("tick 1500");
            for (ItemEntity e : dropsNear(g, ANCHOR, 4)) herbs.add(e.getItem().getItem());
        }
        assertTrue(Set.of(ModItems.SPIRIT_HERB.get(), ModItems.CLOUDMOSS.get(), ModItems.STILLHEART_LOTUS.get(),
                ModItems.STARFALL_BLOOM.get()).containsAll(herbs), herbs.toString());
        assertTrue(herbs.size() > 1, herbs.toString());

        assertFalse(cave(g).hasCalamity());
        // The herb loop already ran 12,000 ticks, so this brings the ticks run since that loop
        // began to 78,020.
        String out = g.run("tick " + (78_020 - 12_000)); // tier 5's first window opens at age 78,000
        assertTrue(cave(g).hasCalamity());
        assertTrue(out.contains("Calamity: your cave heaven"), out);
    }

    // ---- spirit field ----

    @Test
    void spiritFieldIsSownGrownAndHarvested() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        // The field is placed at ground height; using it empty reports that nothing is sown.
        String out = g.run("/setblock 2 63 0 sundered_firmament:spirit_field", "useon 2 63 0");
        assertTrue(out.contains("Nothing sown. Use a spirit plant on it."), out);

        // Puts a stack of 2 plants carrying the dewdrop cloudmoss id straight into the inventory,
        // where slot 0 is selected next.
        p.getInventory().add(dev.renlarix.item.SpiritPlantItem.of(ModItems.SPIRIT_PLANT.get(),
                "sundered_firmament:dewdrop_cloudmoss", 2));
        // The first use sows one plant (leaving 1) and the second reads 0% growth.
        out = g.run("select 0", "useon 2 63 0", "useon 2 63 0");
        assertTrue(out.contains("Dewdrop Cloudmoss sown."), out);
        assertTrue(out.contains("Dewdrop Cloudmoss, 0% grown."), out);
        assertEquals(1, count(p, ModItems.SPIRIT_PLANT.get()));
        SpiritFieldBlockEntity field = (SpiritFieldBlockEntity) g.game.level().getBlockEntity(new BlockPos(2, 63, 0));
        assertEquals("sundered_firmament:dewdrop_cloudmoss", field.getPlanted());

        g.run("/gamemode creative", "/tp 30 64 30", "tick 60000"); // creative: safe while the plot grows
        // After 60,000 ticks the field's AGE state reaches 3.
        assertEquals(3, g.game.level().getBlockState(new BlockPos(2, 63, 0)).getValue(SpiritFieldBlock.AGE));
        // Using the grown field harvests it, clearing the planted id, resetting AGE to 0 and
        // dropping a stack with a PLANT_ID just above.
        g.run("select 5", "useon 2 63 0");
        assertEquals("", field.getPlanted());
        assertEquals(0, g.game.level().getBlockState(new BlockPos(2, 63, 0)).getValue(SpiritFieldBlock.AGE));
        assertTrue(dropsNear(g, new BlockPos(2, 64, 0), 2).stream()
                .anyMatch(e -> e.getItem().get(ModDataComponents.PLANT_ID.get()) != null), "no harvest dropped");
    }

    // ---- breaking veins and wild herbs ----

    @Test
    void wildHerbsDropSpiritPlantsInSurvivalOnly() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        g.run("/setblock 1 64 1 sundered_firmament:wild_cloudmoss", "/setblock 1 64 0 sundered_firmament:wild_stillheart_lotus",
                "/setblock 0 64 1 sundered_firmament:wild_ironvein_root",
                "break 1 64 1", "break 1 64 0", "break 0 64 1", "tick 40");
        Set<String> plants = new HashSet<>();
        // Drops may already be in the inventory or still on the ground, so both are gathered.
        List<ItemStack> found = new java.util.ArrayList<>(p.getInventory().items);
        for (ItemEntity e : dropsNear(g, new BlockPos(1, 64, 1), 4)) found.add(e.getItem());
        for (ItemStack s : found) {
            if (s.is(ModItems.SPIRIT_PLANT.get())) plants.add(s.get(ModDataComponents.PLANT_ID.get()));
        }
        // Three distinct plant ids, one from each wild herb.
        assertEquals(3, plants.size(), plants.toString());

        // A creative break must add no item entities, so the count is compared before and after.
        int before = dropsNear(g, new BlockPos(1, 64, 1), 4).size();
        g.run("/gamemode creative", "/setblock 1 64 1 sundered_firmament:wild_cloudmoss", "break 1 64 1");
        assertEquals(before, dropsNear(g, new BlockPos(1, 64, 1), 4).size());
    }

    @Test
    void brokenVeinsShakeLooseLotusesAndBuriedLegacies() {
        GameRun g = new GameRun();
        StringBuilder out = new StringBuilder();
        // Each vein is placed and then broken before the next; the text from all 40 is kept, since
        // the message need only appear once.
        for (int x = 0; x < 40; x++) {
            out.append(g.run("/setblock " + x + " 63 5 sundered_firmament:spirit_vein", "break " + x + " 63 5"));
        }
        assertTrue(out.toString().contains("Something was buried with this vein."), out.toString());
        // A radius of 24 around x = 20 covers the whole row from x 0 to 39.
        List<ItemEntity> drops = dropsNear(g, new BlockPos(20, 63, 5), 24);
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(ModItems.STILLHEART_LOTUS.get())));
    }
}
