/*
 * Drives client screens through console lines: key presses, clicks on named buttons, typing, and
 * the "screen", "hud" and "render" dumps whose text is checked. has asserts each expected part and
 * prints the whole output on failure. awakened starts a run with an opened aperture before running
 * its extra lines. Tests build on whatever screen earlier lines left open, so escape closes one
 * before the next step.
 */
package dev.renlarix.client;

import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The Codex, the minigame screens, the HUD, entity renderers and particles. */
class ClientJobsTest {

    /**
     * Fails on the first missing part and shows the full output alongside it.
     */
    private static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing '" + p + "' in:\n" + out);
    }

    /**
     * Awakening runs first so the extra lines can use cultivator-only screens and commands.
     */
    private static GameRun awakened(String... more) {
        GameRun g = new GameRun();
        g.run("/cultivation awaken");
        g.run(more);
        return g;
    }

    // ---------- the Codex ----------

    @Test
    void everyCodexTabDrawsAndItsButtonsSendTheirActions() {
        GameRun g = awakened("key codex");
        // LinkedHashMap keeps the tabs in insertion order, so they are clicked and checked in that
        // sequence.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Path", "WHAT STANDS IN YOUR WAY");
        headers.put("Self", "STANDING");
        headers.put("Core", "WITHIN");
        headers.put("Dantian", "THE DANTIAN");
        headers.put("Method", "CRUDE CULTIVATION");
        headers.put("Arts", "KNOWN ARTS");
        headers.put("Astral", "BOUND SOULS  0 / 1");
        headers.put("Practice", "CULTIVATION TRIALS");
        headers.put("Gu", "APERTURE  0 / ");
        headers.put("Blood", "NO BLOODLINE");
        headers.put("Craft", "CRAFTS  0 / 2");
        headers.put("Sect", "NO SECT");
        headers.forEach((tab, header) -> has(g.run("click " + tab, "screen"), "== Cultivation Codex", header));

        // Taking Alchemy is checked both in the message and as a profession on the player's data.
        has(g.run("click Craft", "click Take Alchemy"), "[Dev] You take up Alchemy.");
        assertTrue(data(g).hasProfession("ALCHEMY"));
        // Sense the rivers opens the astral screen, and escaping from it reports that nothing was
        // felt.
        has(g.run("click Astral", "click Sense the rivers", "screen"), "(AstralAscentScreen)");
        has(g.run("press escape"), "[Dev] You reach, and feel nothing at all.");
        // Found a sect opens chat prefilled with the command. Typing a name and pressing enter
        // runs it, and it is refused below Star Core.
        has(g.run("key codex", "click Sect", "click Found a sect here", "screen"),
                "(ChatScreen)", "/cultivation sect found");
        has(g.run("type Azure Cloud", "press enter"), "[Dev] Found a sect at Star Core or above.");
    }

    @Test
    void aMortalsCodexOnlyPointsToTheAltar() {
        // Without awakening, the Craft tab shows only the pointer to the altar.
        String out = new GameRun().run("key codex", "click Craft", "screen");
        has(out, "CULTIVATION CODEX", "You are mortal. Craft an Awakening Altar");
        assertFalse(out.contains("CRAFTS"), out);
    }

    // ---------- minigames, star binding, the sect elder ----------

    @Test
    void theTrialsOpenTakeInputAndReportTheirResult() {
        // Essence plus a learned qi palm scroll give the trials something to work with.
        GameRun g = awakened("/cultivation essence 100", "/cultivation scroll \"sundered_firmament:qi_palm\"", "use");
        // Each row holds the button, the screen header, one input, and the result printed after
        // escape.
        String[][] trials = {
                { "Circulate Qi", "MERIDIAN CIRCULATION", "press space", "The circuit breaks and qi backwashes" },
                { "Temper Body", "BODY TEMPERING", "press space", "Tempering: Unforged 6%" },
                { "Focus Soul", "SOUL FOCUS", "press 1", "Soul focus: Dormant 5%" },
                { "Contemplate", "COMPREHENSION", "click 320 180", "Azure Qi Palm: 4 insight gained." },
        };
        for (String[] t : trials) {
            has(g.run("key codex", "click Practice", "click " + t[0], "screen"), "== " + t[1]);
            String input = g.run(t[2]);
            // The echoed input must begin with Pressed or Clicked and must not have been ignored.
            assertTrue(input.startsWith(t[2].startsWith("press") ? "Pressed" : "Clicked") && !input.contains("ignored"), input);
            // Leaving before the end counts as a botch, reported to the server like any result.
            has(g.run("press escape"), t[3]);
            // Escape must leave no screen open before the next trial.
            assertEquals(null, Minecraft.getInstance().screen);
        }
    }

    // ---------- the HUD and the fog ----------

    @Test
    void theHudShowsTheCultivatorAndHidesTheVanillaHealth() {
        GameRun g = new GameRun();
        // A mortal's HUD shows the vanilla health line and no aptitude.
        String mortal = g.run("hud");
        has(mortal, "health 20.0 / 20.0");
        assertFalse(mortal.contains("APTITUDE"), mortal);
        // Awakens at aptitude B with 50 essence and 0.5 deviation, learns the qi palm, then binds
        // it to Z from the Arts tab.
        g.run("/cultivation awaken B", "/cultivation essence 50", "/cultivation deviation 0.5",
                "/cultivation scroll \"sundered_firmament:qi_palm\"", "use",
                "key codex", "click Arts", "click Azure Qi Palm", "click Z", "press escape");
        String hud = g.run("hud");
        // Deviation 0.5 shows as 50%, and the bound art's name appears shortened.
        has(hud, "BODY", "20 / 20", "QI", "50 / 100", "AGE", "Qi Gathering I", "B APTITUDE", "crude cultivation",
                "deviation 50%", "Z", "Azure..");
        assertFalse(hud.contains("health 20.0"), hud);
    }

    @Test
    void deathlyGroundPullsTheFogIn() {
        GameRun g = new GameRun();
        has(g.run("render"), "fog 0.0 to 192.0\n");
        // Fills the biome around the player with bone graveyard; the check reads the next frame.
        g.run("/fillbiome -8 60 -8 8 70 8 sundered_firmament:bone_graveyard", "render");
        has(g.run("render"), "fog 0.0 to 191.4 (set by a mod)");
    }

    // ---------- renderers, models, layers, particles ----------

    @Test
    void everyEntityAndEveryBeastModelRenders() {
        GameRun g = new GameRun();
        String[] beasts = { "black_dragon", "black_toad_king", "fire_qilin", "greenwood_wolf", "myriad_dragon",
                "sky_roc", "old_ape", "golden_centipede", "corpse_wyrm", "gu_ridden_swarm", "stone_turtle_ancient" };
        g.run("/gamemode creative");
        // Each beast summoned by the desolate command must reply with "answers."
        for (String b : beasts) has(g.run("/cultivation desolate \"sundered_firmament:" + b + "\""), "answers.");
        // The twelfth model, the crane, is the Mistcaller's, who waits in its lair in the Sea of Clouds.
        g.run("/fillbiome 10 50 -10 30 80 10 sundered_firmament:sea_of_clouds",
                "/place feature sundered_firmament:lair 20 64 0",
                "/summon sundered_firmament:sect_elder 2 64 0", "/summon sundered_firmament:sect_cultivator -2 64 0",
                "/summon sundered_firmament:novel_spirit 0 64 -3", "/summon sundered_firmament:disciple 0 64 3");
        String frame = g.run("render");
        for (String b : beasts) has(frame, "via DesolateBeastRenderer", "textures/entity/beast/" + b + ".png]=");
        has(frame, "textures/entity/boss/mistcaller.png]=", "via SectElderRenderer", "via SectCultivatorRenderer",
                "via NovelSpiritRenderer", "via DiscipleRenderer", "via PlayerRenderer");
        // No rendered entity may report zero vertices.
        assertFalse(frame.contains(" 0 vertices"), frame);
    }

    @Test
    void aPartialFormIsDrawnOverThePlayer() {
        GameRun g = awakened("/cultivation essence 100", "/cultivation bloodline \"sundered_firmament:vermilion_flame\"", "key codex", "click Blood");
        has(g.run("click Ember Scales"), "[Dev] Ember Scales surfaces.");
        has(g.run("render"), "entity_translucent[sundered_firmament:textures/entity/form/scales.png]=288");
    }

    @Test
    void qiMotesDriftUpFromAQiFontAndFade() {
        GameRun g = new GameRun();
        // Nine ticks pass the first 8-tick emission, giving the first three motes.
        g.run("/setblock 3 64 3 sundered_firmament:qi_font", "tick 9");
        has(g.run("render"), "3 particles alive");
        // Three motes every 8 ticks, each living 40 to 59 ticks.
        int alive = Integer.parseInt(g.run("tick 120", "render").replaceAll("(?s).*\\n(\\d+) particles alive.*", "$1"));
        // Motes live 40 to 59 ticks, so 5 to 8 bursts of three are alive at once, giving between
        // 15 and 24.
        assertTrue(alive >= 15 && alive <= 24, "alive " + alive);
        // Breaking stops new motes, and after 70 ticks (longer than 59) every mote has faded.
        has(g.run("break 3 64 3", "tick 70", "render"), "\n0 particles alive");
    }
}
