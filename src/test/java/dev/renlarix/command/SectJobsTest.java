/*
 * Drives player sects, sect war and siege, and the world's sects through scripted GameRun
 * sessions, then checks the printed replies and the live SectData and WorldSects state. Each test
 * builds its own GameRun and feeds it command strings. A leading "as Name" issues a command as
 * that player, "tick N" advances time, and "key", "click", "select", "useon" and "screen" work the
 * codex and the hand. The helpers set up the players, look up sects and find entities. The
 * sects-enabled switch lives in the static ModConfigs.SPEC, so a test that turns it off must turn
 * it back on.
 */
package dev.renlarix.command;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.entity.DiscipleEntity;
import dev.renlarix.entity.SectCultivatorEntity;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectCompound;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.WorldSect;
import dev.renlarix.sect.WorldSects;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Player sects, sect war and siege, the world's sects. */
class SectJobsTest {

    /**
     * Looks the sect up on the server's SectData by the name it was founded with, so assertions
     * see live state rather than command output.
     */
    private static Sect sect(GameRun g, String name) { return SectData.get(g.game.server()).byName(name); }

    /** Another player (not an operator) who has reached the given realm and carries stones. */
    private static ServerPlayer cultivator(GameRun g, String name, int realm, int stones) {
        // The join has to run first, because game.player(name) can only fetch a player who is
        // already in the game.
        g.run("join " + name);
        ServerPlayer p = g.game.player(name);
        // The aperture is opened before the realm is set; realm 3 is enough to pass the founding
        // realm check in the first test.
        data(p).openAperture(CultivatorData.Aptitude.C);
        data(p).setRealm(realm, 1);
        // A count of 0 adds nothing, which gives a cultivator whose only currency is sect merit.
        if (stones > 0) p.getInventory().add(new ItemStack(ModItems.SPIRIT_STONE.get(), stones));
        return p;
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> near(GameRun g, Class<T> type, int x, int z, int r) {
        // The box covers y 40 to 100 over the single column at (x, z), and inflate then grows it
        // by r on every axis, so r widens the height range too.
        return g.game.level().getEntitiesOfClass(type, new AABB(x, 40, z, x + 1, 100, z + 1).inflate(r));
    }

    /** Dev founds the Azure Cloud at the spawn; Bob, made an operator, founds the Crimson Gate at (200, 64, 200). */
    private static ServerPlayer twoSects(GameRun g) {
        // Dev founds in creative at realm 3. Bob is made an operator so that his /give and /tp go
        // through, and his 64 stones pay his own fee. His hall at (200, 64, 200) lies outside
        // Azure Cloud's ground, which refuses a second sect at the spawn, as the first test shows.
        g.run("/cultivation set 3 1", "/gamemode creative", "/cultivation sect found Azure Cloud", "join Bob", "/op Bob",
                "as Bob /cultivation set 3 1", "as Bob /give sundered_firmament:spirit_stone 64",
                "as Bob /tp 200.5 64 200.5", "as Bob /cultivation sect found Crimson Gate");
        return g.game.player("Bob");
    }

    // ---- player sects ----

    @Test
    void foundingAsksRealmStonesAFreeNameAndFreeGround() {
        GameRun g = new GameRun();
        // Dev starts below the realm, so the realm check answers before stones are even looked at;
        // the next line shows stones are checked second.
        assertTrue(g.run("/cultivation sect found Azure Cloud").contains("Found a sect at Star Core or above."));
        assertTrue(g.run("/cultivation set 3 1", "/cultivation sect found Azure Cloud")
                .contains("64 Spirit Stones are needed to found a sect."));
        // With the realm and exactly 64 stones the founding passes, and the count below shows all
        // 64 were taken.
        String founded = g.run("/give sundered_firmament:spirit_stone 64", "/cultivation sect found Azure Cloud");
        assertTrue(founded.contains("[Dev] Dev founds the Azure Cloud."), founded);
        assertEquals(0, count(g.game.player(), ModItems.SPIRIT_STONE.get()));
        assertEquals(Sect.Rank.FOUNDER, sect(g, "Azure Cloud").rankOf(g.game.player().getUUID()));
        assertTrue(g.run("/cultivation sect found Other").contains("You already belong to a sect."));

        ServerPlayer bob = cultivator(g, "Bob", 3, 64);
        // The lowercase spelling is still refused, so a name clash is found without regard to
        // case.
        assertTrue(g.run("as Bob /cultivation sect found azure cloud").contains("A sect already carries that name."));
        // Bob stands inside Azure Cloud's ground, so even a fresh name is refused; his 64 stones
        // checked below show that neither refusal cost anything.
        assertTrue(g.run("as Bob /cultivation sect found Crimson Gate").contains("Azure Cloud already holds this ground."));
        assertEquals(64, count(bob, ModItems.SPIRIT_STONE.get()));
    }

    @Test
    void joiningListingMeritAndTheCatalogue() {
        GameRun g = new GameRun();
        g.run("join Bob");
        // Everything here runs before any sect exists, so the outsider sees the catalogue with
        // every rank requirement in brackets.
        String outsider = g.run("as Bob /cultivation sect merit", "as Bob /cultivation sect list",
                "as Bob /cultivation sect catalogue", "as Bob /cultivation sect buy pill");
        assertTrue(outsider.contains("[Bob] You belong to no sect."), outsider);
        assertTrue(outsider.contains("No sects have been founded."), outsider);
        assertTrue(outsider.contains("Qi Gathering Pill        150 merit  (Outer Disciple)"), outsider);

        g.run("/cultivation set 3 1", "/gamemode creative", "/cultivation sect found Azure Cloud");
        assertTrue(g.run("as Bob /cultivation sect join Jade Hall").contains("No such sect."));
        String joined = g.run("as Bob /cultivation sect join azure cloud", "as Bob /cultivation sect merit",
                "as Bob /cultivation sect catalogue", "/cultivation sect list");
        assertTrue(joined.contains("[Bob] You are an Outer Disciple of the Azure Cloud."), joined);
        assertTrue(joined.contains("Outer Disciple of the Azure Cloud. 0 merit. Stipend 120 a month."), joined);
        // For an Outer Disciple the pill's line ends after "merit  " with no bracket, while the
        // manual still names the Inner Disciple rank it needs.
        assertTrue(joined.contains("Qi Gathering Pill        150 merit  \n"), joined);
        assertTrue(joined.contains("Cultivation Manual       900 merit  (Inner Disciple)"), joined);
        // The two members are Dev and Bob.
        assertTrue(joined.contains("Azure Cloud  -  2 members, 0 disciples, renown 12"), joined);
        assertTrue(g.run("as Bob /cultivation sect join Azure Cloud").contains("You already belong to a sect."));
    }

    @Test
    void theMonthlyStipendPaysByRankPromotesAndIsSpentAtTheStore() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1", "/gamemode creative", "/cultivation sect found Azure Cloud");
        ServerPlayer bob = cultivator(g, "Bob", 3, 0);
        g.run("as Bob /cultivation sect join Azure Cloud");
        // These 72000 ticks take in a stipend payment and a promotion check.
        String month = g.run("tick 72000");
        assertTrue(month.contains("[Dev] The Azure Cloud pays its Founder their stipend: 4000 merit. (4000 held)"), month);
        assertTrue(month.contains("[Bob] Your cultivation has carried you to Inner Disciple of the Azure Cloud."), month);
        assertTrue(month.contains("(120 held)"), month);   // paid at the rank held when the month began
        assertEquals(Sect.Rank.INNER, sect(g, "Azure Cloud").rankOf(bob.getUUID()));

        String bought = g.run("/cultivation sect buy pill", "as Bob /cultivation sect buy technique_scroll",
                "as Bob /cultivation sect buy manual", "as Bob /cultivation sect buy dragon");
        // Dev's 4000 merit less the pill's 150 leaves 3850.
        assertTrue(bought.contains("Exchanged 150 merit for Qi Gathering Pill. 3850 remains."), bought);
        assertTrue(g.game.player().getInventory().items.stream().anyMatch(s -> s.is(ModItems.PILL.get())));
        assertTrue(bought.contains("Technique Scroll is kept for Core Disciples and above."), bought);
        // Bob now holds only the 120 paid at his old rank, short of the manual's 900. The scroll
        // is refused on rank alone.
        assertTrue(bought.contains("Cultivation Manual costs 900 merit. You hold 120."), bought);
        assertTrue(bought.contains("The catalogue lists no such thing."), bought);

        // With every slot taken, what merit buys is dropped at the buyer's feet.
        for (int i = 0; i < 36; i++) g.game.player().getInventory().items.set(i, new ItemStack(ModItems.SPIRIT_STONE.get(), 64));
        // All 36 main slots are now full of stone stacks, so the second pill cannot go into the
        // inventory: 3850 less 150 leaves 3700.
        String full = g.run("/gamemode survival", "/cultivation sect buy pill");
        assertTrue(full.contains("3700 remains."), full);
        // The pill must be lying as an item within 2 blocks of Dev.
        assertTrue(g.game.level().getEntitiesOfClass(ItemEntity.class, g.game.player().getBoundingBox().inflate(2))
                .stream().anyMatch(e -> e.getItem().is(ModItems.PILL.get())));
    }

    @Test
    void codexRecruitsADiscipleAndABareHandRaisesTheChosenBuilding() {
        GameRun g = new GameRun();
        // Three stacks give 192 stones. Founding takes 64, leaving 128 for the recruit and the
        // building.
        g.run("/cultivation set 3 1", "/give sundered_firmament:spirit_stone 64", "/give sundered_firmament:spirit_stone 64",
                "/give sundered_firmament:spirit_stone 64", "/cultivation sect found Azure Cloud");
        // The config is static and shared across tests, so the finally has to restore it even if
        // the assertion fails.
        ModConfigs.SPEC.acceptConfig(Map.of("sects.sectsEnabled", "false"));
        try {
            assertFalse(g.run("key codex", "click Sect", "click Recruit a disciple").contains("A disciple joins"));
        } finally {
            ModConfigs.SPEC.acceptConfig(Map.of("sects.sectsEnabled", "true"));
        }
        String recruit = g.run("click Recruit a disciple", "screen");
        assertTrue(recruit.contains("[Dev] A disciple joins the Azure Cloud."), recruit);
        assertTrue(recruit.contains("Disciples\n1 / "), recruit);   // the Sect tab is told at once
        List<DiscipleEntity> disciples = near(g, DiscipleEntity.class, 0, 0, 6);
        assertEquals(1, disciples.size());
        assertEquals(sect(g, "Azure Cloud").id(), disciples.get(0).getSectId());
        // 128 less the recruit's 24 stones.
        assertEquals(128 - 24, count(g.game.player(), ModItems.SPIRIT_STONE.get()));

        String chosen = g.run("click Build");
        assertTrue(chosen.contains("Click the ground where the Disciple Dormitory should stand."), chosen);
        // Slot 1 holds the stones, so clicking the ground with it uses one stone and raises
        // nothing.
        g.run("select 1", "useon 10 63 10");           // a hand holding stones uses them as usual (one is drunk)
        assertFalse(sect(g, "Azure Cloud").has("DORMITORY"));
        g.run("select 5");
        // Slot 5 is the empty hand; x = 60 lies past the sect's grounds and is refused before any
        // building.
        assertTrue(g.run("useon 60 63 0").contains("That is outside the sect's grounds."));
        String raised = g.run("useon 10 63 10", "block 10 63 10");
        assertTrue(raised.contains("The Disciple Dormitory is raised."), raised);
        // The block query right after the build shows andesite standing at the chosen spot.
        assertTrue(raised.contains("minecraft:polished_andesite"), raised);
        assertTrue(sect(g, "Azure Cloud").has("DORMITORY"));
        // 104 after the recruit, less the stone used from slot 1, less 48 for the dormitory,
        // leaves 55.
        assertEquals(104 - 1 - 48, count(g.game.player(), ModItems.SPIRIT_STONE.get()));

        // at the first tier of grandeur the spacing counts the widened halls and the terrace's eaves
        sect(g, "Azure Cloud").addRenown(35 - sect(g, "Azure Cloud").renown());
        // Four ">" clicks page to another building, which is placed at x = -20.
        g.run("/gamemode creative", "key codex", "click Sect", "click >", "click >", "click >", "click >", "click Build", "useon -20 63 0");
        // The next choice, one page on, is refused at x = -7. The block query shows the first
        // building's chiseled quartz at x = -11.
        String near = g.run("key codex", "click Sect", "click >", "click Build", "useon -7 63 0", "block -11 67 0");
        assertTrue(near.contains("Something already stands too close."), near);
        assertTrue(near.contains("-11, 67, 0: minecraft:chiseled_quartz_block"), near);
        // One block further east, at x = -6, the spacing is met.
        assertTrue(g.run("useon -6 63 0").contains("The Training Yard is raised."));
    }

    @Test
    void aFormationNeedsThreeSharingOneIntentAndStrikesTheRest() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1", "/gamemode creative", "/cultivation sect found Azure Cloud", "tick 20");
        ServerPlayer bob = cultivator(g, "Bob", 3, 0);
        ServerPlayer carol = cultivator(g, "Carol", 3, 0);
        g.run("as Bob /cultivation sect join Azure Cloud");
        // Dev and Bob share the sword intent, while Carol carries only flame, so just two match
        // and the formation is refused.
        data(g.game.player()).addIntent("sword", 5);
        data(bob).addIntent("sword", 5);
        data(carol).addIntent("flame", 5);
        String refused = g.run("/cultivation essence 300", "key codex", "click Sect", "click Hold a formation");
        assertTrue(refused.contains("A formation needs 3 cultivators within 8 blocks sharing your intent."), refused);

        // Carol now holds 10 sword against 5 flame, which makes three sword cultivators within
        // reach.
        data(carol).addIntent("sword", 10);
        g.run("/summon minecraft:skeleton 3 64 0");
        // The skeleton summoned 3 blocks from Dev is the target whose health shows the formation
        // struck.
        var skeleton = near(g, net.minecraft.world.entity.monster.Skeleton.class, 3, 0, 2).get(0);
        String held = g.run("key codex", "click Sect", "click Hold a formation");
        // "1 sect-mates" is Bob. Carol is no member, yet she still counts toward the three.
        assertTrue(held.contains("[Dev] The sword formation of 3 (1 sect-mates) closes."), held);
        assertTrue(skeleton.getHealth() < skeleton.getMaxHealth());
        assertTrue(held.contains("[Carol] The sword formation of 3"), held);
        // Essence drops from 300 by the formation's 135, within a tolerance of 1.0.
        assertEquals(300 - 135, data(g.game.player()).getEssence(), 1.0);
    }

    @Test
    void aFounderLeavesOnlyWhenAloneAndTheSectDisbands() {
        GameRun g = new GameRun();
        g.run("/cultivation set 3 1", "/cultivation essence 9999", "/gamemode creative", "/cultivation sect found Azure Cloud",
                "tick 20");
        ServerPlayer bob = cultivator(g, "Bob", 3, 64);
        g.run("as Bob /cultivation sect join Azure Cloud");
        String refused = g.run("key codex", "click Sect", "click Leave");
        assertTrue(refused.contains("A founder cannot walk away while others still follow."), refused);
        // Bob is removed straight from the Sect object rather than by command, leaving the founder
        // alone.
        sect(g, "Azure Cloud").removeMember(bob.getUUID());
        String left = g.run("key codex", "click Sect", "click Leave", "/cultivation sect list", "key codex", "click Sect", "screen");
        assertTrue(left.contains("[Dev] You leave the Azure Cloud."), left);
        assertTrue(left.contains("No sects have been founded."), left);
        // Once the sect disbands, the codex Sect tab shows "NO SECT".
        assertTrue(left.contains("NO SECT"), left);
        // Dev, now without a sect, can join the sect Bob founds and sees it on the Sect tab as an
        // Outer Disciple.
        String joined = g.run("as Bob /cultivation sect found Crimson Gate", "/cultivation sect join Crimson Gate", "click Sect", "screen");
        assertTrue(joined.contains("CRIMSON GATE\n") && joined.contains("Outer Disciple"), joined);
    }

    // ---- war, peace and siege ----

    @Test
    void onlyARenownedFounderDeclaresWarAndPeaceCostsRenown() {
        GameRun g = new GameRun();
        twoSects(g);
        // The refusals come in order: an unknown name, then the player's own sect, then the renown
        // bar.
        assertTrue(g.run("/cultivation sect war Jade Hall").contains("No sect by that name."));
        assertTrue(g.run("/cultivation sect war Azure Cloud").contains("You cannot war yourself."));
        assertTrue(g.run("/cultivation sect war Crimson Gate").contains("A sect of renown 40 or more may declare war."));
        // Another 30 renown lifts Azure Cloud over the 40 that war asks for.
        sect(g, "Azure Cloud").addRenown(30);
        String war = g.run("/cultivation sect war Crimson Gate");
        // The "[Bob]" prefix shows the rival founder hears the declaration.
        assertTrue(war.contains("[Bob] The Azure Cloud declares war on the Crimson Gate."), war);
        assertTrue(g.run("/cultivation sect war Crimson Gate").contains("You are already at war with the Crimson Gate."));
        assertTrue(sect(g, "Crimson Gate").atWarWith(sect(g, "Azure Cloud").id()));

        String peace = g.run("/cultivation sect peace Crimson Gate");
        assertTrue(peace.contains("[Bob] The Azure Cloud sues the Crimson Gate for peace."), peace);
        // Suing for peace costs renown, leaving Azure Cloud at 25.
        assertEquals(25, sect(g, "Azure Cloud").renown());
        assertTrue(g.run("/cultivation sect peace Crimson Gate").contains("You are not at war with them."));
    }

    @Test
    void aKillOnTheRivalsGroundsScoresTheWar() {
        GameRun g = new GameRun();
        ServerPlayer bob = twoSects(g);
        sect(g, "Azure Cloud").addRenown(30);
        // Dev switches to survival so that his hits count, and stands beside Bob's hall on Crimson
        // Gate ground.
        g.run("/cultivation sect war Crimson Gate", "/gamemode survival", "/tp 203 64 203");
        StringBuilder out = new StringBuilder();
        // Each round is one hit followed by 11 ticks, for at most 40 rounds. The loop stops as
        // soon as Bob dies.
        for (int i = 0; i < 40 && bob.isAlive(); i++) {
            bob.teleportTo(200.5, 64, 200.5);   // Bob stands his ground
            out.append(g.run("hit " + bob.getId(), "tick 11"));
        }
        // One kill on the rival's grounds scores 5 for Azure Cloud, shown both in the reply and in
        // the wars map.
        assertTrue(out.toString().contains("[Bob] Azure Cloud 5 — 0 Crimson Gate"), out.toString());
        assertEquals(5, sect(g, "Azure Cloud").wars().get(sect(g, "Crimson Gate").id()));
    }

    @Test
    void aSiegeIsCalledAtTheRivalHallAndStormsItWhenUncontested() {
        GameRun g = new GameRun();
        ServerPlayer bob = twoSects(g);
        bob.teleportTo(0.5, 64, 40.5);   // the defender is away from his hall
        g.run("tick 20");
        // Dev is at the spawn, on his own sect's ground, so no siege can start there.
        assertTrue(g.run("key codex", "click Sect", "click Siege").contains("You are not standing on a rival's grounds."));
        // On Crimson Gate's ground, the missing war is the next refusal.
        assertTrue(g.run("/tp 203 64 203", "key codex", "click Sect", "click Siege")
                .contains("You are not at war with the Crimson Gate."));
        sect(g, "Azure Cloud").addRenown(30);
        String begun = g.run("/cultivation sect war Crimson Gate", "key codex", "click Sect", "click Siege");
        assertTrue(begun.contains("[Bob] The Azure Cloud lays siege to the Crimson Gate's hall."), begun);

        // With the defender away, 2600 ticks let the siege run out: the hall is reported at 50%
        // before it falls.
        String stormed = g.run("tick 2600");
        assertTrue(stormed.contains("The hall stands at 50%."), stormed);
        assertTrue(stormed.contains("[Bob] The Crimson Gate's hall is taken by the Azure Cloud."), stormed);
        // The capture takes Azure Cloud to 60 renown and leaves Crimson Gate at 0.
        assertEquals(60, sect(g, "Azure Cloud").renown());
        assertEquals(0, sect(g, "Crimson Gate").renown());
        // A second siege right after is refused until the sect is ready again.
        assertTrue(g.run("key codex", "click Sect", "click Siege").contains("Your sect is not ready to press another siege yet."));
    }

    // ---- the world's sects (a raid at a player's gate: EntityJobsTest) ----

    private static WorldSect first(GameRun g, java.util.function.Predicate<WorldSect> p) {
        // Picks the first world sect that passes p and that a case-insensitive prefix lookup by
        // its own name reaches first. A command naming it then resolves to that sect, not to an
        // earlier one whose name begins the same way.
        List<WorldSect> all = WorldSects.get(g.game.level()).all();
        for (WorldSect s : all) {
            // the first sect whose name the lookup's prefix match reaches first
            boolean firstOfName = all.stream().filter(o -> o.name.toLowerCase().startsWith(s.name.toLowerCase()))
                    .findFirst().orElse(null) == s;
            if (p.test(s) && firstOfName) return s;
        }
        // When no sect qualifies, the test fails here rather than going on with null.
        throw new AssertionError("no such world sect");
    }

    @Test
    void sectsAndSurveyListTheWorldSectsNearest() {
        GameRun g = new GameRun();
        String list = g.run("/cultivation sects", "/cultivation sect survey");
        // Whitecrane Height's line, with power 792, is expected in the world-sect listing.
        assertTrue(list.contains("Whitecrane Height      Orthodox    22 halls, 308 disciples, power 792"), list);
        assertTrue(list.contains("— Sects within 4000 blocks —"), list);
        assertTrue(list.contains("  Whitecrane Height  [World-Ending · 22 halls, 22 unbuilt · 308 disciples"), list);
        // An unknown name is refused by the ally command.
        assertTrue(g.run("/cultivation sects ally zzz").contains("No sect by that name."));
    }

    @Test
    void allyingWeighsStrengthAndDefyingAlwaysWorks() {
        GameRun g = new GameRun();
        // The player is set to realm 14 before the world sects are listed.
        g.run("/cultivation set 14 1", "/cultivation sects");
        String weak = g.run("/cultivation sects ally whitecrane");
        // The refusal quotes Whitecrane's 792 against the player's 168.
        assertTrue(weak.contains("will not ally with someone who needs allies. Their strength is 792; yours reads as 168."), weak);
        // The sect is chosen with power at most 200, so it will take a cultivator who reads as
        // 168.
        WorldSect ortho = first(g, s -> s.alignment == WorldSect.Alignment.ORTHODOX && s.power <= 200);
        String ally = g.run("/cultivation sects ally " + ortho.name);
        assertTrue(ally.contains("The " + ortho.name + " accepts."), ally);
        // The stance is read on the very object first() returned, so the command changes the world
        // sect in place.
        assertEquals(WorldSect.Stance.ALLIED, ortho.stance);
        String defy = g.run("/cultivation sects defy " + ortho.name);
        assertTrue(defy.contains("You send word to the " + ortho.name + "."), defy);
        assertEquals(WorldSect.Stance.AT_WAR, ortho.stance);
        WorldSect demonic = first(g, s -> s.alignment == WorldSect.Alignment.DEMONIC);
        // A demonic sect refuses any alliance.
        assertTrue(g.run("/cultivation sects ally " + demonic.name).contains("does not treat. It only arrives."));
    }

    @Test
    void comingNearRaisesACompoundAndADemonicSectComesForYou() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation sects");
        // A small, non-ancient, one-hall sect keeps the compound being built small.
        WorldSect small = first(g, s -> !s.ancient && s.halls == 1);
        // The player stands 150 blocks south of the sect's centre, and 200 ticks let the compound
        // rise.
        g.run("/tp " + small.x + " 64 " + (small.z + 150), "tick 200");
        assertEquals(small.halls, small.builtHalls);
        assertFalse(near(g, SectCultivatorEntity.class, small.x, small.z, 40).isEmpty());
        // the treasury's chests stand on the ground behind the main hall, not on its roof
        int chests = 0, reach = SectCompound.radiusFor(small) + 20;
        for (BlockPos at : BlockPos.betweenClosed(new BlockPos(small.x - reach, 60, small.z - reach),
                new BlockPos(small.x + reach, 100, small.z + reach)))
            if (g.game.level().getBlockState(at).is(Blocks.CHEST)) { chests++; assertEquals(64, at.getY(), at.toString()); }
        assertTrue(chests > 0);

        WorldSect demonic = first(g, s -> s.alignment == WorldSect.Alignment.DEMONIC);
        // Standing 500 blocks east of the demonic sect is near enough for it to notice the player
        // and go to war.
        String near = g.run("/tp " + (demonic.x + 500) + " 64 " + demonic.z, "tick 200");
        assertTrue(near.contains(demonic.name + " is near, and it does not ask who you are."), near);
        assertEquals(WorldSect.Stance.AT_WAR, demonic.stance);
        String out = "";
        // Up to 30 runs of 20000 ticks each, stopping once the "is coming" warning appears.
        for (int i = 0; i < 30 && !out.contains(demonic.name + " is coming."); i++) out = g.run("tick 20000");
        assertTrue(out.contains(demonic.name + " is coming."), out);
    }
}
