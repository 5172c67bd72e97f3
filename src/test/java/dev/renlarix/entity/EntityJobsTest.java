/*
 * Drives whole game runs through GameRun, which takes scripted commands (slash commands, interact,
 * click, hit, tick, render) and returns the text they produce, then checks that text and the live
 * entities found in the level. Each test builds its own GameRun, so no world is shared. The tests
 * that change world.desolateSpawnChance put it back to 1.0 in a finally block. The helpers at the
 * end find living entities within 200 blocks of the player, read carried stacks and nearby drops
 * by registry key, and roll spawns until a silverfish of the wanted kind appears.
 */
package dev.renlarix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModItems;
import dev.renlarix.cultivation.BeastTaming;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.item.DesolateHornItem;
import dev.renlarix.network.ElderBuyPayload;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.WorldSect;
import dev.renlarix.sect.WorldSects;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.BossSpawner;
import dev.renlarix.world.DesolateBeastSystem;
import dev.renlarix.world.NovelMobSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/** The mod's entities as a player meets them. */
class EntityJobsTest {

    // ---------- sect elder ----------

    @Test
    void elderSellsAScriptureThroughItsScreen() {
        GameRun g = new GameRun();
        g.run("/summon sundered_firmament:sect_elder 2 64 0", "/give sundered_firmament:spirit_stone 64");
        // only fails unless exactly one elder is alive within 200 blocks, so the summon must have
        // produced a single entity.
        SectElderEntity elder = only(g, SectElderEntity.class);
        String screen = g.run("interact " + elder.getId(), "screen");
        assertTrue(screen.contains("SECT REMNANT") && screen.contains("Scripture"), screen);
        // The first offer and the stock count are captured before buying, so the later checks can
        // compare what was taken against them.
        SectElderEntity.Offer first = elder.getOffers().get(0);
        int stock = elder.getOffers().size();

        // The card at screen position (175,112) is the one bought, and its price is first.price().
        // So the stones left must be 64 minus that price.
        String bought = g.run("click 175 112", "click Take it");

        assertTrue(bought.contains("\"Take it. The hall has no one left to teach.\""), bought);
        assertEquals(first.id(), carried(g, "cultivation_manual").get(ModDataComponents.SCRIPTURE_ID.get()));
        assertEquals(64 - first.price(), carried(g, "spirit_stone").getCount());
        // Buying removes the offer, so the list shrinks by one and index 0 now holds the next
        // card, whose price must show on the refreshed screen.
        assertEquals(stock - 1, elder.getOffers().size());
        assertTrue(g.run("screen").contains(elder.getOffers().get(0).price() + " ss"));
    }

    @Test
    void elderRefusesWhatItCannotSell() {
        GameRun g = new GameRun();
        g.run("/summon sundered_firmament:sect_elder 2 64 0");
        SectElderEntity elder = only(g, SectElderEntity.class);
        // Opening the scripture card with no stones shows its price and a Cannot afford marker.
        String screen = g.run("interact " + elder.getId(), "click Scripture", "screen");
        assertTrue(screen.contains("0 Spirit Stones") && screen.contains("[Cannot afford]"), screen);
        int stock = elder.getOffers().size();

        // buy sends the purchase packet directly, bypassing the screen, so this checks the
        // server's own refusal when 0 stones are carried.
        assertTrue(buy(g, elder, 0).contains(" Spirit Stones needed, you carry 0."));
        g.run("/give sundered_firmament:spirit_stone 64", "interact " + elder.getId());
        // A mortal cannot take an art: the second card is a technique.
        String art = g.run("click 175 146", "click Take it");
        assertTrue(art.contains(" is beyond your realm."), art);
        // Moving to x=20, 18 blocks from the elder, makes the same packet fail on distance
        // instead.
        g.run("/tp 20 64 0");
        assertTrue(buy(g, elder, 0).contains("Too far to trade."));

        // None of the three refusals may spend a stone or use up stock.
        assertEquals(64, carried(g, "spirit_stone").getCount());
        assertEquals(stock, elder.getOffers().size());
    }

    // ---------- sect cultivator ----------

    @Test
    void cultivatorTalksTakesOfferingsAndRemembersBlows() {
        GameRun g = new GameRun();
        g.run("/summon sundered_firmament:sect_cultivator 2 64 0", "/give sundered_firmament:spirit_stone 2");
        SectCultivatorEntity c = only(g, SectCultivatorEntity.class);
        int id = c.getId();

        // With two stones carried, the first two interactions are taken as offerings. They leave
        // regard FRIENDLY and stores at 6.
        assertTrue(g.run("interact " + id).contains("...I accept. The road is long and I am not proud."));
        assertTrue(g.run("interact " + id).contains("You keep giving me what I need. I will remember it."));
        assertEquals(CultivatorMind.Regard.FRIENDLY, CultivatorMind.of(c).regard);
        assertEquals(6, CultivatorMind.of(c).stores);
        // A third interaction is plain talk, reporting realm 1 and 0 of the 60 needed to break
        // through.
        String talk = g.run("interact " + id);
        assertTrue(talk.contains("I am gathering. Realm 1, and 0 of the 60 I need to break through."
                + " You have been decent to me."), talk);

        // Plains qi is too thin: after a decision it goes looking for better ground.
        g.run("tick 40");
        // After 40 ticks on plain ground the reply says it is searching for richer qi.
        assertTrue(g.run("interact " + id).contains("The qi here is thin. I am looking for better ground."));
        // Three hits are enough to turn regard to WARY, and the reply then warns the player off.
        g.run("hit " + id, "hit " + id, "hit " + id);
        assertEquals(CultivatorMind.Regard.WARY, CultivatorMind.of(c).regard);
        assertTrue(g.run("interact " + id).contains(" Keep your distance."));
    }

    @Test
    void cultivatorStrikesBackWithItsPalmStrikeAnimation() {
        GameRun g = new GameRun();
        g.run("/summon sundered_firmament:sect_cultivator 2 64 0", "tick 5", "render");
        SectCultivatorEntity c = only(g, SectCultivatorEntity.class);
        // GeckoLib controllers are looked up by name. Before any provocation, movement plays idle
        // or walk and gesture plays nothing.
        Map<String, AnimationController<?>> controllers =
                c.getAnimatableInstanceCache().getManager().getAnimationControllers();
        assertTrue(Set.of("idle", "walk").contains(playing(controllers.get("movement"))));
        assertNull(playing(controllers.get("gesture")));

        g.run("hit " + c.getId());
        float full = g.game.player().getMaxHealth();
        // Ticks one at a time, at most 100, and stops as soon as the player's health drops below
        // full.
        for (int i = 0; i < 100 && g.game.player().getHealth() >= full; i++) g.run("tick");
        assertTrue(g.game.player().getHealth() < full, "the orthodox cultivator retaliates");

        // A frame is rendered before the gesture controller is read. The output must name the
        // cultivator's renderer.
        assertTrue(g.run("render").contains("SectCultivatorRenderer"));
        assertEquals("palm_strike", playing(controllers.get("gesture")));
    }

    @Test
    void cultivatorFoundsAWorldSectOnRichGround() {
        GameRun g = new GameRun();
        // A spirit vein under the cultivator makes the ground rich, unlike the plains qi that sent
        // the other cultivator searching.
        g.run("/setblock 2 63 0 sundered_firmament:spirit_vein", "/summon sundered_firmament:sect_cultivator 2 64 0");
        SectCultivatorEntity c = only(g, SectCultivatorEntity.class);
        // A wanderer who has reached the founding realm with full stores.
        CultivatorMind mind = CultivatorMind.of(c);
        mind.realm = CultivatorMind.FOUNDING_REALM;
        mind.stores = mind.foundingStores();
        mind.pursuit = CultivatorMind.Pursuit.SEEKING;
        mind.store(c);

        String out = g.run("tick 60");

        assertTrue(out.contains(" has stopped looking for a master."), out);
        String name = CultivatorMind.of(c).sectName;
        assertTrue(out.contains(" has founded the " + name + " at "), out);
        assertEquals(CultivatorMind.Pursuit.ESTABLISHED, CultivatorMind.of(c).pursuit);
        // The founded sect's id is founded_ plus the first eight characters of the cultivator's
        // UUID. It starts with FOUNDING_REALM + 2 disciples.
        WorldSect sect = WorldSects.get(g.game.level()).byId("founded_" + c.getUUID().toString().substring(0, 8));
        assertEquals(2 + CultivatorMind.FOUNDING_REALM, sect.disciples);
        assertTrue(g.run("/cultivation sects").contains(name));
        assertTrue(g.run("interact " + c.getId()).contains("I founded the " + name + ". You knew me before that."));
    }

    // ---------- disciples ----------

    @Test
    void disciplesPatrolFightAndTrain() {
        // Wild beast spawns are turned off, and finally restores 1.0 even when an assertion fails.
        // The setting is global config, so leaving it at 0 would change later tests.
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "0.0")); // no wild beast to kill them
        try {
            disciplesAtWork();
        } finally {
            ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "1.0"));
        }
    }

    private static void disciplesAtWork() {
        GameRun g = sectWithDisciples(3, 3);
        List<DiscipleEntity> disciples = all(g, DiscipleEntity.class, e -> true);
        Sect sect = SectData.get(g.game.server()).of(g.game.player().getUUID());
        assertEquals(3, sect.disciples());
        // Realm 3 supports three disciples, so a fourth recruit is refused until renown rises.
        assertTrue(g.run("click Recruit a disciple").contains("The hall supports 3 disciples. Raise the sect's renown first."));
        assertEquals("Outer Disciple (r1)", disciples.get(0).getName().getString());

        // plainSilverfish guarantees a target that is neither a dressed novel mob nor a spirit
        // beast.
        Silverfish fish = plainSilverfish(g);
        // Allows up to 100 steps of 20 ticks, 2000 ticks in all, for the disciples to make the
        // kill.
        for (int i = 0; i < 100 && fish.isAlive(); i++) g.run("tick 20");
        assertFalse(fish.isAlive(), "the disciples kill the monster");

        DiscipleEntity d = disciples.get(0);
        // Moved 60 blocks east of the hall. After 400 ticks it must be back within 50 blocks,
        // compared as a squared distance of 2500.
        d.moveTo(sect.hall().getX() + 60, 64, sect.hall().getZ());
        g.run("tick 400");
        assertTrue(d.blockPosition().distSqr(sect.hall()) < 50 * 50, "it walks back to the hall");

        // Renown caps training: with 60 more renown a day of training makes Inner Disciples.
        sect.addRenown(60);
        // The founder travels meanwhile: what the world sends after a player then lands far from the hall.
        String day = g.run("/tp 400 64 0", "tick 24000");
        // Only living disciples within 64 blocks of the hall are checked, so any that fell during
        // the day do not count against the promotion.
        List<DiscipleEntity> alive = g.game.level().getEntitiesOfClass(DiscipleEntity.class,
                new net.minecraft.world.phys.AABB(sect.hall()).inflate(64), DiscipleEntity::isAlive);
        assertFalse(alive.isEmpty(), day);
        for (DiscipleEntity e : alive) assertEquals("Inner Disciple (r2)", e.getName().getString());
    }

    @Test
    void raidersComeAndTheGateHoldsWhenNoneAreLeft() {
        // Realm 9 and a single recruit.
        GameRun g = sectWithDisciples(9, 1);
        Sect sect = SectData.get(g.game.server()).of(g.game.player().getUUID());
        sect.addRenown(300); // a renowned sect is raided every 24000 ticks
        String out = "";
        // Waits up to four days of 24000 ticks for the raid message, stopping as soon as it
        // appears.
        for (int i = 0; i < 4 && !out.contains("A rival sect is at your gate."); i++) out = g.run("tick 24000");
        assertTrue(out.contains("A rival sect is at your gate."), out);
        List<DiscipleEntity> raiders = all(g, DiscipleEntity.class, DiscipleEntity::isRaider);
        // The message states the raider count, which must equal the number of living raiders
        // found.
        assertTrue(out.contains("  " + raiders.size() + " of them."), out);
        assertEquals("Rival Disciple", raiders.get(0).getName().getString());

        int renown = sect.renown();
        int disciples = sect.disciples();
        g.run("/gamemode creative"); // nothing the world sends after the player spoils the count
        for (DiscipleEntity r : raiders) g.run("hit " + r.getId());
        String end = g.run("tick 4800");

        assertTrue(end.contains("The gate held."), end);
        // Renown after the raid is the old value plus 12 for the held gate, minus 3 per disciple
        // lost. For example, from 300 with one disciple fallen: 300 + 12 - 3 = 309.
        assertEquals(renown + 12 - 3 * (disciples - sect.disciples()), sect.renown(), "a fallen disciple costs 3");
    }

    // ---------- desolate beasts ----------

    @Test
    void hornSummonsABeastThatFightsInPhasesAndFalls() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 6 1", "logout", "login", "/gamemode creative");
        // The horn stack carries the id of the beast it calls.
        g.game.player().getInventory().add(DesolateHornItem.of(ModItems.DESOLATE_HORN.get(), "sundered_firmament:little_tiger"));
        assertTrue(g.run("use").contains("Little Tiger answers."));
        DesolateBeastEntity beast = only(g, DesolateBeastEntity.class);
        assertTrue(DesolateBeastSystem.isBoss(beast));
        // A horn-called beast is a boss with 400 max health.
        assertEquals(400, beast.getMaxHealth());

        StringBuilder fight = new StringBuilder();
        // Each round is one hit plus 11 ticks, for at most 20 rounds or until death. All output is
        // kept so the phase messages can be searched afterwards.
        for (int i = 0; i < 20 && beast.isAlive(); i++) fight.append(g.run("hit " + beast.getId(), "tick 11"));

        assertTrue(fight.toString().contains("Little Tiger draws breath — and the sound reaches past your armour."), fight.toString());
        assertTrue(fight.toString().contains("Little Tiger is dying, and has stopped fighting carefully."));
        assertTrue(fight.toString().contains("Little Tiger falls."));
        // Drops are read within 4 blocks of the beast's last bounding box.
        Set<String> drops = dropsNear(g, beast);
        assertTrue(drops.containsAll(Set.of("sundered_firmament:beast_king_core", "sundered_firmament:beast_core_greater")), drops::toString);
        assertTrue(g.game.player().getData(ModAttachments.CULTIVATOR).getKarma() >= 5.9);
    }

    @Test
    void aBeastInItsLastPhaseCallsAddsThatAreNotKeptAsItIs() {
        GameRun g = new GameRun();
        g.run("/gamemode creative", "/cultivation desolate \"sundered_firmament:golden_centipede\"");
        DesolateBeastEntity beast = only(g, DesolateBeastEntity.class);
        // After 200 ticks the beast has its hatchling body, so its max health is settled before
        // being cut to 30%.
        g.run("tick 200"); // a fresh beast takes on its hatchling body first
        // At 30% of max health the beast is in its last phase, which calls cave spider adds over
        // the next 300 ticks.
        beast.setHealth(beast.getMaxHealth() * 0.3F);
        g.run("tick 300");
        List<CaveSpider> adds = all(g, CaveSpider.class, e -> true);
        assertTrue(adds.size() >= 6, adds::toString);

        // With no player within 128 blocks, the plain adds go; the beast and the adds dressed as novel mobs stay.
        g.run("/tp 400 64 0", "tick");
        assertTrue(beast.isAlive());
        assertTrue(adds.stream().anyMatch(Entity::isRemoved));
        // Each add is removed exactly when it lacks the novel mob tag.
        assertTrue(adds.stream().allMatch(a -> a.isRemoved() == !a.getPersistentData().contains(NovelMobSystem.TAG)));
    }

    @Test
    void desolateBeastsComeToRichQiOfTheirOwnAccord() {
        // A spawn chance of 8.0 plus a spirit vein gives a wild arrival within 12000 ticks. The
        // chance goes back to 1.0 in finally.
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "8.0"));
        try {
            GameRun g = new GameRun();
            g.run("/setblock 0 63 0 sundered_firmament:spirit_vein", "/gamemode creative");
            String out = g.run("tick 12000");
            assertTrue(out.contains(" has come into the qi nearby."), out);
            DesolateBeastEntity wild = all(g, DesolateBeastEntity.class, e -> true).get(0);
            assertTrue(wild.beastId().startsWith("sundered_firmament:"));
            // It arrives as its definition says, a boss like a summoned one.
            assertTrue(DesolateBeastSystem.isBoss(wild));
            // The displayed name comes from the beast's definition in DesolateBeastManager.
            assertEquals(DesolateBeastManager.get(wild.beastId()).name(), wild.getName().getString());
        } finally {
            ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "1.0"));
        }
    }

    // ---------- biome bosses ----------

    @Test
    void lairHoldsItsBiomeBossWhoStrikesInBeats() {
        GameRun g = new GameRun();
        // The lair is placed inside a sea_of_clouds area, and that biome yields Mistcaller with
        // 420 health.
        g.run("/fillbiome -20 0 -20 20 120 20 sundered_firmament:sea_of_clouds");
        g.run("/place feature sundered_firmament:lair 0 64 10");
        DesolateBeastEntity boss = only(g, DesolateBeastEntity.class);
        assertEquals("Mistcaller", boss.getName().getString());
        assertEquals("sundered_firmament:mistcaller", boss.getPersistentData().getString(BossSpawner.TAG));
        assertEquals(420, boss.getMaxHealth());
        // The escort is a silverfish dressed and named as a Star-Dappled Deer.
        Mob escort = only(g, Silverfish.class);
        assertTrue(escort.getName().getString().startsWith("Star-Dappled Deer"));
        assertTrue(g.run("block -1 64 4").contains("minecraft:chest"));

        // Within 200 ticks the boss's sweep is announced and hits the player, leaving health below
        // 20.
        String out = g.run("tick 200");
        assertTrue(out.contains("A cry comes out of the cloud."), out);
        assertTrue(g.game.player().getHealth() < 20, "the sweep lands on the player");
    }

    // ---------- novel mobs and spirits ----------

    @Test
    void novelMobsClotheSomeSpawnsOfTheirHabitat() {
        GameRun g = new GameRun();
        g.run("/gamemode creative");
        // A hundred silverfish along z 0 to 99 give the random dressing enough chances. Only those
        // carrying the tag are checked.
        for (int i = 0; i < 100; i++) g.run("/summon minecraft:silverfish 30 64 " + i);
        List<Silverfish> hounds = all(g, Silverfish.class, e -> e.getPersistentData().contains(NovelMobSystem.TAG));
        assertFalse(hounds.isEmpty());
        for (Silverfish s : hounds) {
            // A hostile vessel only ever wears the plains' hostile mob.
            assertEquals("sundered_firmament:ash_hound", s.getPersistentData().getString(NovelMobSystem.TAG));
            assertEquals("Ash Hound  \u00a77[Weak]", s.getName().getString());
            assertEquals(26, s.getMaxHealth());
        }
        Silverfish slain = hounds.get(0);
        // Health 1 makes the next hit fatal, so the death message and the herb drop can be
        // checked.
        slain.setHealth(1);
        assertTrue(g.run("hit " + slain.getId()).contains("It was grazing on qi of"));
        assertTrue(dropsNear(g, slain).contains("sundered_firmament:spirit_herb"));

        // A second world where sea_of_clouds covers the spawn area: 60 summons there produce no
        // dressed silverfish.
        GameRun sky = new GameRun();
        sky.run("/fillbiome 0 0 0 40 120 70 sundered_firmament:sea_of_clouds", "/gamemode creative");
        for (int i = 0; i < 60; i++) sky.run("/summon minecraft:silverfish 30 64 " + i);
        assertTrue(all(sky, Silverfish.class, e -> e.getPersistentData().contains(NovelMobSystem.TAG)).isEmpty());
    }

    @Test
    void novelSpiritHuntsThePlayer() {
        GameRun g = new GameRun();
        g.run("/summon sundered_firmament:novel_spirit 3 64 0");
        only(g, NovelSpiritEntity.class);
        // Ticks until the player's health drops below 20, for at most 100 ticks.
        for (int i = 0; i < 100 && g.game.player().getHealth() >= 20; i++) g.run("tick");
        assertTrue(g.game.player().getHealth() < 20);
        String frame = g.run("render");
        assertTrue(frame.contains("via NovelSpiritRenderer") && frame.contains("textures/entity/spirit/swarm.png"), frame);
    }

    // ---------- spirit beasts and taming ----------

    @Test
    void spiritBeastIsTamedWithCoresOnceBeaten() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 6 1", "/gamemode creative",
                "/setblock 0 63 0 sundered_firmament:spirit_vein", "/give sundered_firmament:beast_core_lesser 16");
        Mob beast = spiritBeast(g);
        g.run("/summon sundered_firmament:sect_elder 0 64 3");
        SectElderEntity elder = only(g, SectElderEntity.class);
        assertTrue(g.run("interact " + elder.getId()).contains("An ordinary animal has nothing to offer you."));
        // The name shows the realm that BeastScaling.realmOf reports.
        assertTrue(beast.getName().getString().contains(" · r" + BeastScaling.realmOf(beast) + "]"));
        // At full health the beast refuses to be tamed.
        assertTrue(g.run("interact " + beast.getId()).contains("It is not beaten enough to listen."));

        String out = "";
        // Each round beats the beast to 30% health and interacts with it while cores are carried,
        // for up to 10 rounds, ending once it is tamed.
        for (int i = 0; i < 10 && !BeastTaming.isTamed(beast); i++) {
            beast.setHealth(beast.getMaxHealth() * 0.3F); // beaten down between feedings
            out = g.run("interact " + beast.getId());
        }

        assertTrue(out.contains("It stops fighting you. It follows now."), out);
        assertTrue(BeastTaming.isTamedBy(beast, g.game.player().getUUID()));
        assertTrue(beast.getName().getString().endsWith(" of Dev"));
        // 12000 ticks with its owner raise the bond.
        assertTrue(g.run("tick 12000").contains(" has grown closer to you."));

        elder.discard();
        g.run("/summon minecraft:zombie 5 64 5");
        Zombie quarry = only(g, Zombie.class);
        g.run("hit " + quarry.getId(), "tick 100");
        // getLastHurtByMob returning the beast shows it attacked the zombie the owner struck.
        assertEquals(beast, quarry.getLastHurtByMob(), "the beast fights what its owner strikes");
    }

    @Test
    void slainSpiritBeastLeavesCores() {
        GameRun g = new GameRun();
        // Realm 9, so a single hit and one tick kill the beast.
        g.run("/cultivation awaken", "/cultivation set 9 1", "logout", "login", "/gamemode creative",
                "/setblock 0 63 0 sundered_firmament:spirit_vein");
        Mob beast = spiritBeast(g);
        g.run("hit " + beast.getId(), "tick");
        assertFalse(beast.isAlive());
        Set<String> drops = dropsNear(g, beast);
        assertTrue(drops.contains("sundered_firmament:beast_core_lesser") || drops.contains("sundered_firmament:beast_core_greater"),
                drops::toString);
        assertTrue(g.game.player().getData(ModAttachments.CULTIVATOR).getKarma() > 0);
    }

    // ---------- helpers ----------

    /** Silverfish are summoned by the vein until one is spirit-touched; the others are sent away. */
    private static Mob spiritBeast(GameRun g) {
        // Each summon gets one tick before inspection. Every silverfish found is either returned
        // as spirit-touched or discarded, so no more than one is alive per pass.
        for (int i = 0; i < 300; i++) {
            g.run("/summon minecraft:silverfish 3 64 3", "tick");
            for (Silverfish s : all(g, Silverfish.class, e -> true)) {
                if (BeastScaling.isSpirit(s)) return s;
                s.discard();
            }
        }
        // Fails after 300 summons without a spirit beast.
        throw new AssertionError("no spirit beast in 300 spawns");
    }

    /** A silverfish that is neither a novel mob nor spirit-touched (others are sent away). */
    private static Silverfish plainSilverfish(GameRun g) {
        // only() needs exactly one silverfish alive, which holds because each rejected one is
        // discarded before the next summon.
        for (int i = 0; i < 50; i++) {
            g.run("/summon minecraft:silverfish 4 64 4", "tick");
            Silverfish s = only(g, Silverfish.class);
            if (!s.getPersistentData().contains(NovelMobSystem.TAG) && !BeastScaling.isSpirit(s)) return s;
            s.discard();
        }
        throw new AssertionError("no plain silverfish in 50 spawns");
    }

    /** A realm player founds a sect on the spawn and recruits disciples through the Codex (left open at the Sect tab). */
    private static GameRun sectWithDisciples(int realm, int count) {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set " + realm + " 1", "logout", "login",
                "/give sundered_firmament:spirit_stone 64", "/give sundered_firmament:spirit_stone 64",
                "/give sundered_firmament:spirit_stone 64", "/cultivation sect found Azure", "tick 20", "key codex",
                "click Sect");
        for (int i = 0; i < count; i++) assertTrue(g.run("click Recruit a disciple").contains("A disciple joins the Azure."));
        return g;
    }

    private static String buy(GameRun g, SectElderEntity elder, int index) {
        // Sends the purchase packet the way the client does, then one tick lets the server handle
        // it. The returned text carries any reply.
        PacketDistributor.sendToServer(new ElderBuyPayload(elder.getId(), index));
        return g.run("tick");
    }

    private static String playing(AnimationController<?> controller) {
        RawAnimation animation = controller.getCurrentRawAnimation();
        // Gives the first stage's animation name, or null when the controller has nothing playing.
        return animation == null ? null : animation.getAnimationStages().get(0).animationName();
    }

    private static ItemStack carried(GameRun g, String path) {
        // Matches by registry path alone, ignoring the namespace, and returns the first match in
        // the main inventory list.
        for (ItemStack s : g.game.player().getInventory().items) {
            if (BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(path)) return s;
        }
        throw new AssertionError("no " + path + " carried");
    }

    private static Set<String> dropsNear(GameRun g, Entity where) {
        // Collects registry ids of item entities within 4 blocks of the entity's box. As a set, it
        // keeps no counts or duplicates.
        return g.game.level().getEntitiesOfClass(ItemEntity.class, where.getBoundingBox().inflate(4)).stream()
                .map(i -> BuiltInRegistries.ITEM.getKey(i.getItem().getItem()).toString()).collect(Collectors.toSet());
    }

    private static <T extends Entity> List<T> all(GameRun g, Class<T> type, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        // Searches 200 blocks around the player and keeps only living entities that pass the
        // filter.
        for (T e : g.game.level().getEntitiesOfClass(type, g.game.player().getBoundingBox().inflate(200))) {
            if (e.isAlive() && filter.test(e)) out.add(e);
        }
        return out;
    }

    private static <T extends Entity> T only(GameRun g, Class<T> type) {
        List<T> found = all(g, type, e -> true);
        // Fails unless exactly one matches, naming the type in the failure message.
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }
}
