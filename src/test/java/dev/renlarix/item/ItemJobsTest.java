/*
 * Drives the mod's usable items through a GameRun by feeding it console lines (commands, "select",
 * "use", "tick", "hit") and checking the returned text, the player's cultivation data and
 * inventory counts. Each test builds its own GameRun, so nothing carries over between tests.
 * Within one test, successive run calls act on the same game and player, so a bare "use" acts on
 * whatever slot an earlier "select" chose. Stacks that need a data component (pill formula, beast
 * id, lore id, corpse) are built with the items' of factories and added straight to the inventory,
 * while plain stacks come from /give.
 */
package dev.renlarix.item;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModItems;
import dev.renlarix.entity.DesolateBeastEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The mod's items, used from the console (the gu_net: GuJobsTest; the jade_slip: CommandJobsTest). */
class ItemJobsTest {

    /**
     * Scans the main inventory in slot order and returns the first matching stack, or
     * ItemStack.EMPTY rather than null when the player holds none.
     */
    private static ItemStack first(ServerPlayer p, Item item) {
        for (ItemStack s : p.getInventory().items) if (s.is(item)) return s;
        return ItemStack.EMPTY;
    }

    // ---- spirit stone ----

    @Test
    void spiritStoneIsDrunkForEssence() {
        GameRun g = new GameRun();
        // Two stones are given so that the remaining count of 1 proves a single use spends exactly
        // one.
        String out = g.run("/cultivation awaken", "/give sundered_firmament:spirit_stone 2", "select 0", "use");
        assertTrue(out.contains("The stone turns to powder. "), out);
        assertTrue(data(g.game.player()).getEssence() > 0);
        assertEquals(1, count(g.game.player(), ModItems.SPIRIT_STONE.get()));
    }

    @Test
    void spiritStoneRefusesMortalsAndTheFull() {
        GameRun g = new GameRun();
        // The player is not awakened yet, so this use hits the mortal refusal.
        String mortal = g.run("/give sundered_firmament:spirit_stone", "select 0", "use");
        assertTrue(mortal.contains("A mortal can hold one. Only a cultivator can drink from it."), mortal);
        // No new select follows, so this use acts on the same stone; essence 100 makes the newly
        // awakened player full.
        String full = g.run("/cultivation awaken", "/cultivation essence 100", "use");
        assertTrue(full.contains("You are already full."), full);
        // Neither refusal spends the stone, so the single stone from the first /give is still
        // there.
        assertEquals(1, count(g.game.player(), ModItems.SPIRIT_STONE.get()));
    }

    // ---- cultivation manual ----

    @Test
    void manualIsAdoptedAndSwitchingScattersEssence() {
        GameRun g = new GameRun();
        // Essence is raised to 40 before the first adoption so that the unchanged 40 afterwards
        // shows a first method does not scatter anything.
        String first = g.run("/cultivation awaken", "/cultivation essence 40",
                "/cultivation manual \"sundered_firmament:turbid_breath_manual\"", "select 0", "use");
        assertTrue(first.contains("You comprehend Turbid Breath Manual."), first);
        assertFalse(first.contains("Your gathered essence scatters"), first);
        assertEquals("sundered_firmament:turbid_breath_manual", data(g.game.player()).getScriptureId());
        assertEquals(40.0, data(g.game.player()).getEssence(), 1e-6);

        // The first manual was used up, and the final count of 0 shows this second manual was read
        // by the bare use and consumed as well.
        String second = g.run("/cultivation manual \"sundered_firmament:ember_heart_sutra\"", "use");
        assertTrue(second.contains("You abandon Turbid Breath Manual. Your gathered essence scatters."), second);
        assertEquals("sundered_firmament:ember_heart_sutra", data(g.game.player()).getScriptureId());
        assertEquals(0.0, data(g.game.player()).getEssence(), 1e-6);
        assertEquals(0, count(g.game.player(), ModItems.CULTIVATION_MANUAL.get()));
    }

    @Test
    void manualRefusalsKeepTheManual() {
        GameRun g = new GameRun();
        String out = g.run("/cultivation manual \"sundered_firmament:turbid_breath_manual\"", "select 0", "use");
        assertTrue(out.contains("You cannot study a method with no aperture to hold it."), out);
        // The awakened player adopts the refused manual on the first use, then gets a second copy
        // of the same method, which is refused.
        out = g.run("/cultivation awaken", "use", "/cultivation manual \"sundered_firmament:turbid_breath_manual\"", "use");
        assertTrue(out.contains("You already walk this method."), out);
        // A /give manual carries no scripture id. It lands in slot 1 beside the kept duplicate.
        out = g.run("/give sundered_firmament:cultivation_manual", "select 1", "use");
        assertTrue(out.contains("The pages are blank and meaningless."), out);
        // Worked count: the first manual was adopted and consumed, while the same-method duplicate
        // and the blank one stay, leaving 2.
        assertEquals(2, count(g.game.player(), ModItems.CULTIVATION_MANUAL.get()));
    }

    @Test
    void blankManualAndLorePageAreStampedOnPickup() {
        GameRun g = new GameRun();
        // /kill makes the player drop the stacks, and after respawn the 60 ticks let them settle
        // where they fell.
        g.run("/give sundered_firmament:cultivation_manual", "/give sundered_firmament:lore_fragment",
                "/kill", "respawn", "tick 60");
        ServerPlayer p = g.game.player();
        // Walk over whatever the death scattered out of reach.
        for (ItemEntity e : g.game.level().getEntitiesOfClass(ItemEntity.class, new AABB(p.blockPosition()).inflate(8))) {
            // Locale.ROOT keeps a dot as the decimal mark so /tp can parse the coordinates, and
            // the 2 ticks give the player time to pick the stack up.
            g.run(String.format(java.util.Locale.ROOT, "/tp %.2f %.2f %.2f", e.getX(), e.getY(), e.getZ()), "tick 2");
        }
        // Both stacks came from /give without ids, so a non-null id here means it was added when
        // they were picked back up.
        assertNotNull(first(p, ModItems.CULTIVATION_MANUAL.get()).get(ModDataComponents.SCRIPTURE_ID.get()));
        assertNotNull(first(p, ModItems.LORE_FRAGMENT.get()).get(ModDataComponents.LORE_ID.get()));
    }

    // ---- pills ----

    @Test
    void pillAppliesItsDataEffectsAndBuildsToxicity() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        // The stack is built with the formula id directly, because a /give pill has none. 16 pills
        // leave room for the repeated uses below.
        ItemStack pills = PillItem.of(ModItems.PILL.get(), "sundered_firmament:qi_gathering_pill");
        pills.setCount(16);
        p.getInventory().add(pills);
        String out = g.run("/cultivation awaken", "select 0", "use");
        assertTrue(out.contains("Qi Gathering Pill: +50 essence"), out);
        assertEquals(50.0, data(p).getEssence(), 1e-6);
        assertEquals(5.5, data(p).getPillToxicity(), 1e-6); // 3 + grade 1 x 2.5

        StringBuilder more = new StringBuilder();
        // Fourteen more uses make 15 pills eaten in all, leaving 1 of 16. By then the text shows
        // reduced potency and the poisoning line.
        for (int i = 0; i < 14; i++) more.append(g.run("use"));
        assertTrue(more.toString().contains("% potency — "), more.toString());
        assertTrue(more.toString().contains("Your body is poisoned by what you have swallowed."), more.toString());
        assertTrue(p.hasEffect(ModEffects.PILL_TOXICITY));
        assertEquals(1, count(p, ModItems.PILL.get()));
    }

    @Test
    void pillRefusesUnknownFormulasAndMortals() {
        GameRun g = new GameRun();
        String out = g.run("/give sundered_firmament:pill", "select 0", "use");
        assertTrue(out.contains("It crumbles to chalk on your tongue."), out);
        // The formula-less pill is kept in slot 0, so the new one lands in slot 1.
        g.game.player().getInventory().add(PillItem.of(ModItems.PILL.get(), "sundered_firmament:qi_gathering_pill"));
        out = g.run("select 1", "use");
        assertTrue(out.contains("A mortal body cannot hold what is in this pill."), out);
        // A mortal refusal adds no toxicity and keeps both pills.
        assertEquals(0.0, data(g.game.player()).getPillToxicity(), 1e-6);
        assertEquals(2, count(g.game.player(), ModItems.PILL.get()));
    }

    // ---- desolate horn ----

    @Test
    void hornSummonsItsBeastUnderOpenSky() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        // The horn is built already bound to a beast id. A /give horn has none, as the dead-note
        // test shows.
        p.getInventory().add(DesolateHornItem.of(ModItems.DESOLATE_HORN.get(), "sundered_firmament:little_tiger"));
        // A stone block placed above the spawn roofs the player, so the first use meets the
        // open-sky refusal and keeps the horn.
        String roofed = g.run("/setblock 0 67 0 minecraft:stone", "select 0", "use");
        assertTrue(roofed.contains("A Desolate Beast will not come to a hole in the ground. Find open sky."), roofed);
        assertEquals(1, count(p, ModItems.DESOLATE_HORN.get()));

        // Moving away from the roof gives open sky. A successful call spends the horn and spawns
        // exactly one beast within 12 blocks.
        String out = g.run("/tp 10 64 10", "use");
        assertTrue(out.contains("Little Tiger answers."), out);
        assertEquals(0, count(p, ModItems.DESOLATE_HORN.get()));
        List<DesolateBeastEntity> beasts = g.game.level().getEntitiesOfClass(DesolateBeastEntity.class,
                new AABB(p.blockPosition()).inflate(12));
        assertEquals(1, beasts.size());
        assertEquals("sundered_firmament:little_tiger", beasts.get(0).beastId());
    }

    @Test
    void hornWithoutABeastGivesADeadNote() {
        GameRun g = new GameRun();
        String out = g.run("/give sundered_firmament:desolate_horn", "select 0", "use");
        assertTrue(out.contains("The horn gives only a dead note."), out);
        assertEquals(1, count(g.game.player(), ModItems.DESOLATE_HORN.get()));
    }

    // ---- beast corpse ----

    @Test
    void corpseRisesAsAPuppetForSoulAndEssence() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        g.run("/summon minecraft:skeleton 6 64 6");
        // The box covers only the block column at 6, 6 where the skeleton was summoned, so the
        // first match is that skeleton.
        LivingEntity fallen = g.game.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(6, 63, 6, 7, 66, 7)).get(0);
        p.getInventory().add(BeastCorpseItem.of(ModItems.BEAST_CORPSE.get(), fallen, 2));

        String out = g.run("/cultivation awaken", "/cultivation set 3 1", "/cultivation essence 200", "select 0", "use");
        // With no soul progress there is no room for a puppet, so this refusal comes before any
        // check on essence.
        assertTrue(out.contains("Nothing of yours is steady enough to hold strings."), out);
        data(p).addSoulProgress(100); // soul stage 1: room for one puppet
        out = g.run("/cultivation essence 100", "use");
        // 100 essence is below the 150 cost, so the corpse is refused and kept.
        assertTrue(out.contains("Refining a corpse costs 150 essence."), out);
        out = g.run("/cultivation essence 200", "use");
        assertTrue(out.contains("The corpse stands up. It is yours now."), out);
        // Worked number: 200 essence minus the 150 cost leaves 50.
        assertEquals(50.0, data(p).getEssence(), 1e-6);
        assertEquals(0, count(p, ModItems.BEAST_CORPSE.get()));
        List<Mob> puppets = dev.renlarix.cultivation.PuppetSystem.find(p);
        assertEquals(1, puppets.size());
        assertEquals(EntityType.SKELETON, puppets.get(0).getType());

        // The zombie is spawned near the origin, and the search box spans 16 blocks around it.
        g.run("/gamemode creative", "/summon minecraft:zombie 2 64 2");
        Zombie quarry = g.game.level().getEntitiesOfClass(Zombie.class, new AABB(-16, 48, -16, 16, 80, 16)).get(0);
        // The owner strikes the zombie, and 100 ticks give the puppet time to reach it and attack.
        g.run("hit " + quarry.getId(), "tick 100");
        assertEquals(puppets.get(0), quarry.getLastHurtByMob(), "the puppet fights what its owner strikes");
    }

    @Test
    void unreadableCorpseIsRefused() {
        GameRun g = new GameRun();
        // A /give corpse carries no captured entity, so it cannot be read.
        String out = g.run("/give sundered_firmament:beast_corpse", "select 0", "use");
        assertTrue(out.contains("That corpse is too far gone to read."), out);
    }

    // ---- compasses ----

    @Test
    void veinCompassPointsToTheNearestVein() {
        GameRun g = new GameRun();
        // No spirit vein exists yet, so the compass reports only the ambient qi and the no-vein
        // line.
        String none = g.run("/give sundered_firmament:vein_compass", "select 0", "use");
        assertTrue(none.contains("Ambient qi "), none);
        assertTrue(none.contains("No vein stirs within reach. Travel, and try again."), none);
        // Worked choice: from the origin the vein at 5, 5 is about 7.07 blocks away (reported as
        // 7, with +x east and +z south giving southeast). The vein at -20, 0 is 20 away, so the
        // closer one wins.
        String out = g.run("/setblock 5 63 5 sundered_firmament:spirit_vein", "/setblock -20 63 0 sundered_firmament:spirit_vein",
                "tick 20", "use");
        assertTrue(out.contains("Nearest vein: southeast, 7 blocks (5 63 5)"), out);
        // The 20 ticks pass before the teleport. In the Nether the reading names a different
        // region line.
        String nether = g.run("tick 20", "/execute in minecraft:the_nether run tp 0 64 0", "use");
        assertTrue(nether.contains("  -  Scorched Abyss"), nether);
    }

    @Test
    void formationCompassNeedsTheFormationPath() {
        GameRun g = new GameRun();
        String out = g.run("/cultivation awaken", "/give sundered_firmament:formation_compass", "select 0", "use");
        assertTrue(out.contains("You are no formation master."), out);
        // These console steps open the codex screen, take the Formation Arts path and close it.
        // The compass still in the selected slot is then used again.
        out = g.run("key codex", "click Craft", "click Take Formation Arts", "press escape", "use");
        assertTrue(out.contains("You take up Formation Arts."), out);
        assertTrue(out.contains("This ground will take an array."), out);
        assertTrue(out.contains("Spirit Gathering Array  -  radius 6"), out);
        // At y 70 above the origin the player is in the air, so the compass finds no solid ground.
        out = g.run("tick 40", "/tp 0 70 0", "use");
        assertTrue(out.contains("No solid ground beneath you."), out);
    }

    // ---- purple gold rock and lore fragment ----

    @Test
    void rockCracksOpenIntoItsSealedFind() {
        GameRun g = new GameRun();
        // A rock with no seed always holds the same deal: a scattering of spirit stones.
        String out = g.run("/give sundered_firmament:purple_gold_rock", "select 0", "use");
        assertTrue(out.contains("You crack the rock open."), out);
        assertEquals(0, count(g.game.player(), ModItems.PURPLE_GOLD_ROCK.get()));
        int stones = count(g.game.player(), ModItems.SPIRIT_STONE.get());
        // The number of stones is not fixed, only bounded: anything from 2 to 8 passes.
        assertTrue(stones >= 2 && stones <= 8, "stones: " + stones);
    }

    @Test
    void loreFragmentIsReadOnceAndSpent() {
        GameRun g = new GameRun();
        ServerPlayer p = g.game.player();
        p.getInventory().add(LoreFragmentItem.of(ModItems.LORE_FRAGMENT.get(), "sundered_firmament:first_breath"));
        String out = g.run("select 0", "use");
        assertTrue(out.contains("The First Breath"), out);
        // This is the first lore id found, giving a count of 1 out of 5.
        assertTrue(out.contains("(1 of 5 fragments recovered)"), out);
        assertTrue(data(p).getLoreFound().contains("sundered_firmament:first_breath"));
        assertEquals(0, count(p, ModItems.LORE_FRAGMENT.get()));

        // A second fragment with an id already found is still consumed, but it adds no
        // recovered-count line.
        p.getInventory().add(LoreFragmentItem.of(ModItems.LORE_FRAGMENT.get(), "sundered_firmament:first_breath"));
        out = g.run("use");
        assertFalse(out.contains("fragments recovered"), out);
        assertEquals(0, count(p, ModItems.LORE_FRAGMENT.get()));
        // A /give fragment has no lore id, so the page cannot be read.
        assertTrue(g.run("/give sundered_firmament:lore_fragment", "use").contains("The page has rotted past reading."));
    }

    // ---- qi sword, cloaking pill, gu net, jade slip ----

    @Test
    void qiSwordAddsTheWieldersRealmToAHit() {
        GameRun g = new GameRun();
        // A ravager serves as a target with enough health to take both hits without dying.
        LivingEntity target = EntityType.RAVAGER.create(g.game.level());
        target.moveTo(2, 64, 0, 0, 0);
        g.game.level().addFreshEntity(target);
        String id = String.valueOf(target.getId());
        // The extra tick lets the sword's selection take hold before the first hit.
        g.run("/gamemode creative", "/give sundered_firmament:qi_sword", "select 0", "tick");

        float before = target.getHealth();
        g.run("hit " + id);
        // The baseline is the health lost to a mortal wielder's hit.
        float mortalHit = before - target.getHealth();
        assertTrue(mortalHit > 0, "mortal hit " + mortalHit);

        // Twenty ticks let the target's post-hit invulnerability run out, so the second hit is not
        // ignored.
        g.run("tick 20", "/cultivation awaken", "/cultivation set 8 1");
        before = target.getHealth();
        g.run("hit " + id);
        float realmHit = before - target.getHealth();
        // Realm 8 adds 12 as a second strike, landing whole on top of the sword's own blow.
        assertTrue(realmHit >= mortalHit + 12, mortalHit + " then " + realmHit);
    }

    @Test
    void cloakingPillChargesStack() {
        // The shielding itself is PassiveJobsTest's; here a second pill adds to the first.
        GameRun g = new GameRun();
        // Two pills are used back to back from one stack, which ends empty.
        String out = g.run("/give sundered_firmament:cloaking_pill 2", "select 0", "use", "use");
        assertTrue(out.contains("The cloaking closes over you."), out);
        assertTrue(out.contains("180 seconds of safety."), out);
        assertEquals(0, count(g.game.player(), ModItems.CLOAKING_PILL.get()));
    }
}
