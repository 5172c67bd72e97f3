/*
 * Checks what the mod does to a cultivator with no command typed, across login summaries, respawn,
 * meditation, toxicity, karma, lifespan, hazards, combat hooks, player kills, learning by
 * watching, world events, effects, particles, tracker cleanup and client sync. Each test builds
 * its own GameRun, drives it with scripted commands, and reads the returned text along with the
 * player's CultivatorData through data(g). Wild desolate beasts are switched off once for the
 * whole class and back on after it. Events rolled at random are waited for by building fresh
 * worlds, up to 25, and one static roll timer is reset by reflection.
 */
package dev.renlarix.event;

import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.ModConfigs;
import dev.renlarix.client.ClientCooldowns;
import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.client.ClientForms;
import dev.renlarix.client.ClientSect;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModItems;
import dev.renlarix.cultivation.PartialFormSystem;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.entity.SectElderEntity;
import dev.renlarix.entity.SectCultivatorEntity;
import dev.renlarix.item.PillItem;
import dev.renlarix.network.SimpleActionPayload;
import dev.renlarix.world.CaveHeavenTracker;
import dev.renlarix.world.CelestialApparition;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.QiDepletion;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What happens to a cultivator without a command being typed. */
class PassiveJobsTest {

    /** No wild Desolate Beast wanders in to end a test early (the config's own "horn, lair and karma only"). */
    @BeforeAll
    static void noWildBeasts() {
        // Set once before any test runs. AfterAll puts it back to 1.0 so the global config is as
        // usual afterwards.
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "0.0"));
    }

    @AfterAll
    static void wildBeastsAgain() {
        ModConfigs.SPEC.acceptConfig(Map.of("world.desolateSpawnChance", "1.0"));
    }

    // ---------- login, logout, respawn, dimension change ----------

    @Test
    void aMortalIsToldHowToBeginOnItsFirstLoginOnly() {
        GameRun g = new GameRun();
        // join adds a second player, and its first login prints the mortal's guide.
        String login = g.run("join Alice");
        assertTrue(login.contains("[Alice] You are mortal."), login);
        assertTrue(login.contains("/cultivation guide always tells you the next step"), login);
        // A logout and login of the same player must not repeat the guide.
        String relog = g.run("as Alice logout", "as Alice login");
        assertFalse(relog.contains("/cultivation guide always tells you"), relog);
    }

    @Test
    void loginReportsWhatHappenedWhileAway() {
        GameRun g = new GameRun();
        // Deviation 0.5 gives the absence something to settle.
        g.run("/cultivation awaken", "/cultivation deviation 0.5", "tick 20");
        // 1000 ticks is 50 seconds, under a minute, so no summary is printed.
        assertFalse(g.run("logout", "tick 1000", "login").contains("While you were away"), "under a minute is no absence");

        // 80000 ticks is more than three days of 24000, so the rest is capped at 72000 ticks,
        // which is 3600 seconds or the 60 minutes reported. Deviation falls 12 points, from 0.5 to
        // 0.38.
        String back = g.run("logout", "tick 80000", "login");

        assertTrue(back.contains("While you were away (60 minutes):"), back);
        assertTrue(back.contains(" essence gathered at rest (no method: half rate)"), back);
        assertTrue(back.contains("  -12% qi deviation settled"), back);
        assertTrue(back.contains("  (capped at three days of rest)"), back);
        assertFalse(back.contains("You are mortal."));
        assertEquals(0.38, data(g).getDeviation(), 1e-6);
    }

    @Test
    void respawnRestoresTheCultivatorsBody() {
        GameRun g = new GameRun();
        // Realm 3 raises max health above 20, and after /kill the player lies dead until respawn.
        g.run("/cultivation awaken", "/cultivation set 3 1", "/kill");
        assertTrue(g.game.player().isDeadOrDying());
        g.run("respawn");
        // The player is fetched again, since respawn gives a new ServerPlayer. It must carry the
        // realm's health and be at full.
        ServerPlayer fresh = g.game.player();
        assertTrue(fresh.getMaxHealth() > 20, "realm health comes back with the body");
        assertEquals(fresh.getMaxHealth(), fresh.getHealth());
    }

    // ---------- the qi environment while cultivating ----------

    @Test
    void meditationGathersEssenceAndDrawsTheGroundThin() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/gamemode creative", "tick 20");
        assertTrue(g.run("key meditate").contains("You settle into meditation. ("));
        // 1200 ticks of meditation gather over 10 essence and leave the depletion at the origin
        // above 0.22.
        String out = g.run("tick 1200");
        assertTrue(data(g).getEssence() > 10);
        assertTrue(out.contains("You have drawn this ground thin. Move on and let it recover."), out);
        assertTrue(QiDepletion.at(g.game.level(), BlockPos.ZERO) > 0.22);
        assertEquals(0, data(g).getDeviation());
        // The overworld added no deviation, but 1200 more ticks in the nether do.
        g.run("/execute in minecraft:the_nether run tp 0 64 0", "tick 1200");
        assertTrue(data(g).getDeviation() > 0, "the Scorched Abyss scars");
    }

    @Test
    void pillToxicityWearsOffFasterInMeditation() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/gamemode creative"); // nothing in the world breaks the meditation
        g.game.player().getInventory().add(PillItem.of(ModItems.PILL.get(), "sundered_firmament:qi_gathering_pill"));
        g.run("use");
        double eaten = data(g).getPillToxicity();
        assertTrue(eaten > 0);
        g.run("tick 1200");
        // Outside meditation, toxicity falls by 1.2 over 1200 ticks. Meditating for the next 1200
        // takes off 3.0 more, making 4.2 in all, floored at 0.
        assertEquals(eaten - 1.2, data(g).getPillToxicity(), 1e-6);
        g.run("key meditate", "tick 1200");
        assertEquals(Math.max(0, eaten - 4.2), data(g).getPillToxicity(), 1e-6);
    }

    // ---------- karma and heaven's pressure ----------

    @Test
    void heavyKarmaBringsHeavensHostility() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/summon sundered_firmament:sect_elder 2 64 0");
        SectElderEntity elder = g.game.level().getEntitiesOfClass(SectElderEntity.class,
                g.game.player().getBoundingBox().inflate(10)).get(0);
        StringBuilder blows = new StringBuilder();
        // Thirty hits on the elder build karma to at least 85, with the reason printed.
        for (int i = 0; i < 30; i++) blows.append(g.run("hit " + elder.getId()));
        assertTrue(blows.toString().contains("Heaven's regard shifts: "), blows.toString());
        assertTrue(blows.toString().contains("  Striking someone who offered you a method is remembered."));
        assertTrue(data(g).getKarma() >= 85);

        String out = "";
        // Ticks in steps of 1200, up to 25 of them, until heaven answers with either a bolt or a
        // sent hunter. Either outcome passes.
        for (int i = 0; i < 25 && !out.contains("A bolt falls") && !out.contains("Something has been sent for you."); i++) {
            out = g.run("tick 1200");
        }
        if (out.contains("Something has been sent for you.")) {
            // A sent hunter must show up as a wither skeleton within 20 blocks.
            assertFalse(g.game.level().getEntitiesOfClass(WitherSkeleton.class,
                    g.game.player().getBoundingBox().inflate(20)).isEmpty());
        } else {
            assertTrue(out.contains("A bolt falls out of a clear sky. You were not mistaken about being watched."), out);
        }
    }

    // ---------- lifespan ----------

    @Test
    void yearsRunOutAndAWitheringBodyCannotAdvance() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "tick 20");
        double years = data(g).getLifeEssence();
        g.run("tick 1200");
        // Life essence falls 0.05 per 1200 ticks.
        assertEquals(years - 0.05, data(g).getLifeEssence(), 1e-9);

        // Adds the negative difference so life essence ends at 3% of max lifespan, which counts as
        // withering.
        data(g).addLifeEssence(-(data(g).getLifeEssence() - data(g).maxLifespan() * 0.03)); // years spent elsewhere
        assertTrue(data(g).isWithering());
        g.run("tick 1200");
        assertTrue(g.game.player().hasEffect(ModEffects.MARROW_FREEZE));
        assertTrue(g.game.player().hasEffect(MobEffects.WEAKNESS));
        // One 1200-tick period while withering brings marrow freeze, weakness and 0.02 deviation.
        assertEquals(0.02, data(g).getDeviation(), 1e-6);
        // Even 100000 essence cannot buy a breakthrough while withering.
        assertTrue(g.run("/cultivation essence 100000", "/cultivation breakthrough")
                .contains("Your body is withering. There are not enough years in you to hold a new realm."));
    }

    // ---------- biome hazards and hazard regions ----------

    @Test
    void theGlassfieldScarUnsettlesQiButNotAMortal() {
        GameRun g = new GameRun();
        // As a mortal, 160 ticks in the scar add no deviation.
        g.run("/fillbiome -16 0 -16 16 100 16 sundered_firmament:glassfield_scar", "tick 160");
        assertEquals(0, data(g).getDeviation());
        g.run("/cultivation awaken");
        String out = g.run("tick 160");
        assertTrue(out.contains("Your qi will not settle here. Nothing has, since."), out);
        // Once awakened, the same 160 ticks add 8 × 0.0015 = 0.012.
        assertEquals(8 * 0.0015, data(g).getDeviation(), 1e-6);
        // the purple rain waste weakens only while it rains
        g.run("/fillbiome -16 0 -16 16 100 16 sundered_firmament:purple_rain_waste", "tick 60");
        assertFalse(g.game.player().hasEffect(MobEffects.WEAKNESS));
        // The same ground, now purple rain waste, gave no weakness in dry weather. Rain plus 20
        // ticks brings it.
        g.run("/weather rain", "tick 20");
        assertTrue(g.game.player().hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void aDrainedDeathlyRegionBitesUntilTheCultivatorIsCloaked() {
        GameRun g = new GameRun();
        g.run("/fillbiome -16 0 -16 16 100 16 sundered_firmament:bonefield_waste", "/cultivation awaken", "tick",
                "key meditate");
        String bitten = g.run("tick 900");
        assertTrue(bitten.contains("The air here is eating you. Cloak yourself or leave."), bitten);
        assertTrue(g.game.player().hasEffect(ModEffects.MERIDIAN_SEAL));

        // The pill gives 90 seconds, which is 1800 ticks. The first 1500 pass with no bite and no
        // health lost, and the last 300 hold the 10- and 5-second warnings.
        String cloaked = g.run("/give sundered_firmament:cloaking_pill", "use");
        assertTrue(cloaked.contains("The cloaking closes over you.") && cloaked.contains("  90 seconds of safety."), cloaked);
        float health = g.game.player().getHealth();
        String safe = g.run("tick 1500");
        assertFalse(safe.contains("The air here is eating you."), safe);
        assertTrue(g.game.player().getHealth() >= health);
        String thinning = g.run("tick 300");
        assertTrue(thinning.contains("The cloaking thins. 10 seconds.") && thinning.contains("The cloaking thins. 5 seconds."), thinning);
    }

    // ---------- combat hooks ----------

    @Test
    void soulEmergenceEscapesAKillingBlowOnlyWithHalfTheEssence() {
        GameRun g = new GameRun();
        // Realm 4 with 100000 essence to pay for soul emergence.
        g.run("/cultivation awaken", "/cultivation set 4 1", "/cultivation essence 100000");
        ServerPlayer p = g.game.player();
        double essence = data(g).getEssence();
        // A blow of health + 0.5 is cut 4.8% by the realm. For example, at 30 health the 30.5
        // becomes about 29.04, leaving about 0.96. So the player survives below 1 health without
        // spending essence.
        p.hurt(g.game.level().damageSources().generic(), p.getHealth() + 0.5F); // the realm's defence takes 4.8%
        assertTrue(p.isAlive() && p.getHealth() < 1, "a blow the defence brings under the health left lands");
        assertEquals(essence, data(g).getEssence());
        g.run("tick 20");
        // /kill triggers soul emergence, leaving health 4, no essence and deviation 0.2.
        assertTrue(g.run("/kill").contains("Your soul tears free of the killing blow. Every drop of essence is spent."));
        assertEquals(4, g.game.player().getHealth());
        assertEquals(0, data(g).getEssence());
        assertEquals(0.2, data(g).getDeviation(), 1e-6);

        // A second /kill with no essence left lands.
        g.run("tick 20", "/kill");
        assertTrue(g.game.player().isDeadOrDying(), "with no essence the blow lands");
    }

    @Test
    void theCicadaMarkUndoesAFatalBlow() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 1", "/cultivation essence 500",
                "/cultivation scroll \"sundered_firmament:cicada_shell\"", "use");
        // Equips the scroll's cicada_shell into slot 0 the way the client does, and cast1 then
        // sets the mark.
        PacketDistributor.sendToServer(new SimpleActionPayload("equip", 0, "sundered_firmament:cicada_shell"));
        assertTrue(g.run("tick", "key cast1").contains("This moment is set aside."));

        // Five ticks later, a /kill is undone by the mark, leaving the player alive with
        // resistance.
        String out = g.run("tick 5", "/kill");

        assertTrue(out.contains("The past disperses like smoke."), out);
        assertTrue(g.game.player().isAlive());
        assertTrue(g.game.player().hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertFalse(g.run("tick 20", "/kill").contains("The past disperses"), "a mark fires once");
    }

    @Test
    void cultivationMitigatesABlow() {
        GameRun g = new GameRun();
        g.run("join Bob", "tick 20");
        ServerPlayer dev = g.game.player();
        // The second player hits the still-mortal player to measure the loss from 20 health.
        g.run("as Bob hit " + dev.getId());
        float mortalLoss = 20 - dev.getHealth();
        g.run("/cultivation awaken", "/cultivation set 9 1", "tick 20");
        float before = dev.getHealth();
        g.run("as Bob hit " + dev.getId());
        // The same hit at realm 9 must cost under 90% of the mortal loss.
        assertTrue(before - dev.getHealth() < mortalLoss * 0.9F, "realm 9 takes off about a tenth");
    }

    @Test
    void thornsSetTheAttackerAlight() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation bloodline \"sundered_firmament:vermilion_flame\"", "/cultivation cores");
        for (int i = 0; i < 13; i++) g.run("use"); // purity past 50: thorns
        g.run("/summon sundered_firmament:sect_cultivator 2 64 0", "tick 5");
        SectCultivatorEntity c = g.game.level().getEntitiesOfClass(SectCultivatorEntity.class,
                g.game.player().getBoundingBox().inflate(10)).get(0);
        g.run("hit " + c.getId());
        // After the player's hit, waits up to 100 ticks for the cultivator to strike back and
        // catch fire from the thorns.
        for (int i = 0; i < 100 && !c.isOnFire(); i++) g.run("tick");
        assertTrue(c.isOnFire());
    }

    @Test
    void bloodBoilCutsBothWaysAndMarrowFreezeStopsHealing() {
        GameRun g = new GameRun();
        g.run("/fillbiome -16 0 -16 16 100 16 sundered_firmament:blood_sea_shallows", "/cultivation awaken",
                "/summon sundered_firmament:sect_elder 2 64 0");
        // Blood boil at amplifier 1 for 2 seconds.
        effect(g, "blood_boil", 2, 1);
        g.run("tick");
        SectElderEntity elder = g.game.level().getEntitiesOfClass(SectElderEntity.class,
                g.game.player().getBoundingBox().inflate(10)).get(0);
        float own = g.game.player().getHealth();
        double hand = g.game.player().getAttributeValue(Attributes.ATTACK_DAMAGE);
        g.run("hit " + elder.getId());
        // The strike costs the player 2 health, and the elder loses 6 plus the hand's attack
        // damage from its 40.
        assertEquals(own - 2, g.game.player().getHealth(), 0.01);
        assertEquals(40 - 6 - hand, elder.getHealth(), 0.01, "the boil's bonus and the hand's strike both land");

        // After 60 ticks, marrow freeze is given for 10 seconds, which is 200 ticks. The 160 ticks
        // that follow bring no healing, and the 200 after that run past the freeze and let healing
        // resume.
        g.run("tick 60");
        effect(g, "marrow_freeze", 10, 0);
        float frozen = g.game.player().getHealth();
        g.run("tick 160");
        assertEquals(frozen, g.game.player().getHealth(), "the blood sea cannot close frozen wounds");
        g.run("tick 200");
        assertTrue(g.game.player().getHealth() > frozen);
    }

    // ---------- PvP ----------

    @Test
    void slainCultivatorSpillsEssenceAndTheKillerBearsKarma() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 1", "/cultivation essence 200", "join Bob");
        ServerPlayer dev = g.game.player();
        StringBuilder out = new StringBuilder();
        // The second player hits every 10 ticks, for up to 60 rounds, until the target dies.
        for (int i = 0; i < 60 && dev.isAlive(); i++) out.append(g.run("as Bob hit " + dev.getId(), "tick 10"));

        assertTrue(out.toString().contains("[Dev] Your gathered essence scatters across the ground. (7"), out.toString());
        assertTrue(out.toString().contains("[Bob] You have slain a Foundation Establishment cultivator."));
        // 35% of about 201 essence is about 70 spilled, leaving about 131.
        assertEquals(131, data(g).getEssence(), 2); // 35% of about 201 spilled
        // The killer's karma lands near 6.
        assertEquals(6.0, g.game.player("Bob").getData(ModAttachments.CULTIVATOR).getKarma(), 0.3);
        assertFalse(g.game.level().getEntitiesOfClass(ItemEntity.class, dev.getBoundingBox().inflate(3),
                i -> i.getItem().is(ModItems.SPIRIT_STONE.get())).isEmpty());
        // After respawn, one hit and then 400 ticks, which is 20 seconds, before /kill. That hit
        // is too old to earn credit.
        String later = g.run("respawn", "as Bob hit " + dev.getId(), "tick 400", "/kill");
        assertFalse(later.contains("[Bob] You have slain"), "a hit 20 seconds before the death earns no credit");
    }

    // ---------- observation and the wisdom path ----------

    @Test
    void watchingATechniqueTeachesIt() {
        GameRun g = new GameRun();
        g.run("join Bob");
        ServerPlayer bob = g.game.player("Bob");
        // The second player is made an operator so its cultivation commands run.
        g.game.server().getPlayerList().op(bob.getGameProfile());
        g.run("as Bob /cultivation awaken", "as Bob /tp 0 64 -10", "/cultivation awaken",
                "/cultivation scroll \"sundered_firmament:qi_palm\"", "use");
        CultivatorData watcher = bob.getData(ModAttachments.CULTIVATOR);
        // Two grants of 100 soul progress, made directly on the watcher's data.
        watcher.addSoulProgress(100);
        watcher.addSoulProgress(100); // a waking soul can read what it sees
        PacketDistributor.sendToServer(new SimpleActionPayload("equip", 0, "sundered_firmament:qi_palm"));
        StringBuilder out = new StringBuilder();
        // Each round refills 100 essence, casts and waits 80 ticks, for up to 24 rounds, until the
        // watcher knows the palm.
        for (int i = 0; i < 24 && !watcher.knows("sundered_firmament:qi_palm"); i++) {
            out.append(g.run("/cultivation essence 100", "key cast1", "tick 80"));
        }
        assertTrue(out.toString().contains("[Bob actionbar] You are beginning to see the shape of Azure Qi Palm."));
        assertTrue(out.toString().contains("[Bob] You have worked out Azure Qi Palm."), out.toString());
    }

    @Test
    void theWisdomPathForetellsOnlyPastItsThreshold() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation essence 1000", "/gamemode creative");
        // Without wisdom marks, 6000 ticks bring no foretelling line. After 30 marks and fresh
        // essence, the same wait brings one.
        assertFalse(g.run("tick 6000").contains("\u2727 "));
        data(g).addDaoMarks("wisdom", 30);
        g.run("/cultivation essence 1000");
        assertTrue(g.run("tick 6000").contains("[Dev] \u2727 "));
    }

    // ---------- world events (the sect's month and the auction: SectJobsTest, OperatorJobsTest) ----------

    @Test
    void heavenlyPhenomenaRiseForCultivatorsAndPass() {
        GameRun g;
        String out;
        int worlds = 0;
        do { // the first roll comes in the first second of a world, a phenomenon about one time in three
            g = new GameRun();
            out = g.run("/cultivation awaken", "join Bob", "tick 20");
        } while (HeavenlyPhenomena.active() == null && ++worlds < 25);
        HeavenlyPhenomena.Phenomenon sky = HeavenlyPhenomena.active();
        assertNotNull(sky);
        // Only awakened players are told of the phenomenon, so the second player, still mortal,
        // sees nothing.
        assertTrue(out.contains("[Dev] " + sky.display + "\n") && out.contains("[Dev]   " + sky.description), out);
        assertFalse(out.contains("[Bob] " + sky.display), "a mortal does not feel it");
        // Ticks from the current game time to the phenomenon's end, plus 20 more.
        String end = g.run("tick " + (HeavenlyPhenomena.endsAt() - g.game.level().getGameTime() + 20));
        assertTrue(end.contains("The " + sky.display + " passes."), end);
    }

    @Test
    void aCelestialApparitionMarksATreasure() {
        GameRun g;
        String out;
        int worlds = 0;
        do { // as in a freshly started game: the roll timer is static and outlives this JVM's earlier worlds
            freshApparitionTimer();
            g = new GameRun();
            out = g.run("/cultivation awaken", "tick 20");
        } while (CelestialApparition.active() == null && ++worlds < 25);
        CelestialApparition.Sign sign = CelestialApparition.active();
        assertNotNull(sign);
        assertTrue(out.contains("The sky opens over something.") && out.contains("  " + sign.what()), out);
        // The sign's position holds a chest.
        assertTrue(g.run("block " + sign.where().getX() + " " + sign.where().getY() + " " + sign.where().getZ())
                .contains("minecraft:chest"));
        assertTrue(g.run("tick " + CelestialApparition.DURATION_TICKS).contains("The sign fades."));
    }

    // ---------- auras, particles and the ten effects ----------

    @Test
    void theTenEffectsBendTheirAttributes() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "tick");
        // check gives each effect for one second and compares the attribute with its plain value
        // times the factor. For example, meridian seal leaves movement speed at 0.75 of plain.
        check(g, "meridian_seal", Attributes.MOVEMENT_SPEED, 0.75);
        check(g, "qi_backlash", Attributes.ATTACK_DAMAGE, 0.8);
        check(g, "soul_fracture", Attributes.MAX_HEALTH, 0.85);
        check(g, "marrow_freeze", Attributes.ATTACK_SPEED, 0.6);
        check(g, "blood_boil", Attributes.ATTACK_DAMAGE, 1.45);
        // aperture_bind leaves max health unchanged, at factor 1.0.
        check(g, "aperture_bind", Attributes.MAX_HEALTH, 1.0);
        check(g, "pill_toxicity", Attributes.MAX_HEALTH, 0.9);
        check(g, "dao_insight", Attributes.MOVEMENT_SPEED, 1.1);
        check(g, "spirit_nourishment", Attributes.MAX_HEALTH, 1.15);
        check(g, "atavism", Attributes.ATTACK_DAMAGE, 1.35);
        effect(g, "blood_boil", 5, 0);
        // A running effect shows in the Codex's state section.
        String state = g.run("key codex", "screen");
        assertTrue(state.contains("STATE") && state.contains("Boiling"), state);
    }

    @Test
    void aurasShowOnMeditationAndConditions() {
        GameRun g;
        int worlds = 0;
        do { // a world whose sky is not already burning with an apparition's column
            g = new GameRun();
            g.run("/cultivation awaken", "/gamemode creative", "tick 20");
        } while (CelestialApparition.active() != null && ++worlds < 25);
        assertNull(CelestialApparition.active(), "an apparition burned over each of 25 worlds");
        // Windows of 60 ticks hold the same number of every periodic emission.
        int quiet = sentOver(g, 60);
        g.run("key meditate");
        int meditating = sentOver(g, 60);
        // Meditation adds at least 12 particles per 60 ticks.
        assertTrue(meditating >= quiet + 12, meditating + " vs " + quiet);
        effect(g, "atavism", 10, 0);
        effect(g, "spirit_nourishment", 10, 0);
        // Atavism and spirit nourishment add 4 + 2 particles per burst. 10 bursts in 60 ticks make
        // 60 more.
        assertEquals(meditating + 10 * (4 + 2), sentOver(g, 60), "flames, smoke and qi motes every 6 ticks");
        assertTrue(g.run("render").matches("(?s).*\\n[1-9]\\d* particles alive.*"), "the qi motes reach the client");
    }

    private static int sentOver(GameRun g, int ticks) {
        // Counts the particles the level sent across the given ticks.
        int before = g.game.level().particlesSent();
        g.run("tick " + ticks);
        return g.game.level().particlesSent() - before;
    }

    // ---------- trackers and client state ----------

    @Test
    void serverStopClearsTheTrackers() {
        GameRun g;
        int worlds = 0;
        do { // a phenomenon is rolled in a world's first second, about one time in three
            g = new GameRun();
            g.run("tick 20");
        } while (HeavenlyPhenomena.active() == null && ++worlds < 25);
        assertNotNull(HeavenlyPhenomena.active(), "no heavenly phenomenon in 25 worlds");
        // A sign as a roll raises it (the roll timer outlives worlds, so none is waited for).
        CelestialApparition.raise(g.game.server(), g.game.level(), new BlockPos(40, 64, 0), "A sign.", "lunar");
        // The vein, the cave heaven anchor and meditation fill the three per-level trackers.
        g.run("/setblock 3 63 3 sundered_firmament:spirit_vein", "/cultivation awaken",
                "/give sundered_firmament:cave_heaven_anchor", "useon -6 63 0", "tick", "key meditate", "tick 400");
        assertFalse(SpiritVeinTracker.knownVeins(g.game.level()).isEmpty());
        BlockPos cave = new BlockPos(-6, 64, 0);
        assertTrue(CaveHeavenTracker.bonusAt(g.game.level(), cave) > 0);
        assertTrue(QiDepletion.at(g.game.level(), BlockPos.ZERO) > 0);
        assertNotNull(CelestialApparition.active());

        // Stopping the server must empty every tracker and clear both active events.
        g.game.stop();

        assertTrue(SpiritVeinTracker.knownVeins(g.game.level()).isEmpty());
        assertEquals(0, CaveHeavenTracker.bonusAt(g.game.level(), cave));
        assertEquals(0, QiDepletion.at(g.game.level(), BlockPos.ZERO));
        assertNull(HeavenlyPhenomena.active());
        assertNull(CelestialApparition.active());
    }

    @Test
    void theClientKeepsTheServersView() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 3 1", "/cultivation essence 77");
        // The client copy shows the 77 essence without any tick being run.
        assertEquals(77, ClientCultivationState.get().getEssence(), 1e-9);

        g.run("/give sundered_firmament:spirit_stone 64", "/cultivation sect found Azure", "tick 20");
        assertEquals("Azure", ClientSect.name);
        assertEquals("Founder", ClientSect.rank);

        g.run("/cultivation scroll \"sundered_firmament:qi_palm\"", "use", "/cultivation essence 500");
        PacketDistributor.sendToServer(new SimpleActionPayload("equip", 0, "sundered_firmament:qi_palm"));
        g.run("tick", "key cast1");
        // Casting the palm puts a cooldown on the client.
        assertTrue(ClientCooldowns.remaining("sundered_firmament:qi_palm") > 0);

        g.run("/cultivation bloodline \"sundered_firmament:vermilion_flame\"", "/cultivation cores", "use", "use", "use");
        // Asks for the ember_scales form through the client packet, and one tick later the client
        // sees it on the player.
        PacketDistributor.sendToServer(new SimpleActionPayload("form", 0, "ember_scales"));
        g.run("tick");
        assertEquals("ember_scales", ClientForms.get(g.game.player().getUUID()));

        // Another player already in a form is seen in it once the client starts tracking them.
        g.run("join Bob");
        ServerPlayer bob = g.game.player("Bob");
        g.game.server().getPlayerList().op(bob.getGameProfile());
        g.run("as Bob /cultivation awaken", "as Bob /cultivation bloodline \"sundered_firmament:vermilion_flame\"",
                "as Bob /cultivation essence 500");
        bob.getData(ModAttachments.CULTIVATOR).addPurity(10);
        // Purity 10 and a server-side toggle put the second player in the form, with toggle
        // returning null.
        assertNull(PartialFormSystem.toggle(bob, "ember_scales"));
        // Client forms are cleared so that only the retracking after the relog can restore the
        // second player's form.
        ClientForms.clear();
        g.run("as Bob logout", "as Bob login");
        assertEquals("ember_scales", ClientForms.get(bob.getUUID()));
    }

    // ---------- helpers ----------

    private static void freshApparitionTimer() {
        try {
            // Sets the private static nextRoll to 0 by reflection, passing null as the target
            // because the field is static.
            java.lang.reflect.Field next = CelestialApparition.class.getDeclaredField("nextRoll");
            next.setAccessible(true);
            next.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test.
            throw new AssertionError(e);
        }
    }

    /** The mod's effect on the player, as its pills and arts give it. */
    private static void effect(GameRun g, String id, int seconds, int amplifier) {
        // Gives the effect through the /effect command to the default player, with duration in
        // seconds.
        g.run("/effect give Dev sundered_firmament:" + id + " " + seconds + " " + amplifier);
    }

    /** Gives the effect for one second, checks the attribute against its value without it, then lets it lapse. */
    private static void check(GameRun g, String effect, Holder<Attribute> attribute, double factor) {
        double plain = g.game.player().getAttributeValue(attribute);
        effect(g, effect, 1, 0);
        assertEquals(plain * factor, g.game.player().getAttributeValue(attribute), 1e-6, effect);
        // 25 ticks outlast the one-second effect, so the attribute must be back at its plain
        // value.
        g.run("tick 25");
        assertEquals(plain, g.game.player().getAttributeValue(attribute), 1e-6, effect);
    }
}
