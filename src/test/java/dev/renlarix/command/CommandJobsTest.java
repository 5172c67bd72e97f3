/*
 * Runs cultivation subcommands on a fresh GameRun and checks their replies, often against
 * CultivatorData and the inventory. The tests cover state read-outs, help and guide text that
 * changes with awakening and realm, and look-ups of recipes, scriptures and lore. They also cover
 * three ways to send words (jade slip, whisper and sect say), each with its own cost and reach.
 * Tests with two players join a second player by name and run that player's lines with "as".
 */
package dev.renlarix.command;

import static dev.renlarix.GameRun.count;
import static dev.renlarix.GameRun.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;
import dev.renlarix.core.ModItems;

import org.junit.jupiter.api.Test;

/** State, help and guide, look-ups, messages. */
class CommandJobsTest {

    // ---- state ----

    @Test
    void stateCommandsReadTheCultivatorAndTheGround() {
        GameRun g = new GameRun();
        // A mortal reads sealed aperture, zero flow and no veins.
        String mortal = g.run("/cultivation info", "/cultivation qi", "/cultivation veins");
        assertTrue(mortal.contains("Aperture: sealed. A mortal, for now."), mortal);
        assertTrue(mortal.contains("Qi here: ") && mortal.contains("| vein flow +0% | 0 vein(s) loaded"), mortal);
        assertTrue(mortal.contains("No spirit veins registered in loaded chunks."), mortal);

        // Awakens at aptitude c and registers one vein at 3 63 4.
        String after = g.run("/cultivation awaken c", "/setblock 3 63 4 sundered_firmament:spirit_vein",
                "/cultivation info", "/cultivation veins", "/cultivation qi");
        assertTrue(after.contains("Qi Gathering 1 | aptitude C | foundation NONE"), after);
        assertTrue(after.contains("Method: none (crude cultivation)"), after);
        assertTrue(after.contains("Next level: 85% success"), after);
        assertTrue(after.contains("1 vein(s) loaded. Nearest: 3 63 4 (5 blocks)"), after);
        assertTrue(after.contains("| 1 vein(s) loaded in this dimension"), after);
        // A broken vein leaves the register.
        assertTrue(g.run("break 3 63 4", "/cultivation veins").contains("No spirit veins registered in loaded chunks."));

        // At a realm's last level the next step named is the realm's.
        String last = g.run("/cultivation set 1 9", "/cultivation info");
        assertTrue(last.contains("Qi Gathering 9"), last);
        assertTrue(last.contains("Next realm: "), last);
    }

    // ---- help and guide ----

    @Test
    void helpAndGuideFollowThePlayersState() {
        GameRun g = new GameRun();
        String help = g.run("/cultivation help");
        assertTrue(help.contains("THE SUNDERED FIRMAMENT") && help.contains("Craft an Awakening Altar"), help);
        String mortal = g.run("/cultivation guide");
        assertTrue(mortal.contains("— The road from here —"), mortal);
        assertTrue(mortal.contains("You are mortal. Nothing else begins until that changes."), mortal);
        assertTrue(mortal.contains("Build an Awakening Altar"), mortal);
        String open = g.run("/cultivation awaken", "/cultivation guide");
        assertTrue(open.contains("Aperture open, realm 1-1."), open);
        assertFalse(open.contains("You are mortal."), open);
        // At realm 2 the guide points to the Codex's Arts tab.
        String arts = g.run("/cultivation set 2 1", "/cultivation guide");
        assertTrue(arts.contains("The Codex's Arts tab (K) lists what you know."), arts);
    }

    // ---- look-ups ----

    @Test
    void recipeSearchesEveryKindByName() {
        GameRun g = new GameRun();
        // Searches by kind. "SKIN" in capitals still matches a talisman and a Gu, and a nonsense
        // name matches nothing.
        String arrays = g.run("/cultivation recipe array");
        assertTrue(arrays.contains("Spirit Gathering Array  (array, grade 1, level 0, radius 6)"), arrays);
        assertTrue(arrays.contains("    spirit_stone x4, jade_slip x1"), arrays);
        String mixed = g.run("/cultivation recipe SKIN");
        assertTrue(mixed.contains("Iron Skin Talisman  (talisman, grade 1, level 0)"), mixed);
        assertTrue(mixed.contains("Jade Skin Gu  (Gu, rank 1, 1 slot(s), eats sundered_firmament:spirit_herb)"), mixed);
        String pill = g.run("/cultivation recipe qi gathering");
        assertTrue(pill.contains("Qi Gathering Pill  (pill, grade 1, alchemy 0)"), pill);
        assertTrue(g.run("/cultivation recipe zzzz").contains("Nothing by that name."));
    }

    @Test
    void scripturesAndLoreListWhatIsKnown() {
        GameRun g = new GameRun();
        String sc = g.run("/cultivation scriptures");
        assertTrue(sc.contains("6 methods known to this world:"), sc);
        assertTrue(sc.contains("Turbid Breath Manual - ceiling Star Core, regen x1.00"), sc);
        String none = g.run("/cultivation lore");
        assertTrue(none.contains("0 of 5 fragments recovered"), none);
        // Lore is recorded on the data directly, and the command then reads it back.
        data(g.game.player()).recordLore("sundered_firmament:first_breath");
        String one = g.run("/cultivation lore");
        assertTrue(one.contains("1 of 5 fragments recovered"), one);
        assertTrue(one.contains("  The First Breath"), one);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals 4
        // hidden fragments out of 5.
        assertEquals(4, one.split("\\?\\?\\?\\?\\?\\?", -1).length - 1, one);
    }

    // ---- messages ----

    @Test
    void slipCarriesWordsAndIsSpent() {
        GameRun g = new GameRun();
        g.run("join Bob");
        // With no slip carried, nothing is sent.
        assertTrue(g.run("/cultivation slip Bob hello").contains("You carry no Jade Slip."));
        String sent = g.run("/give sundered_firmament:jade_slip 2", "/cultivation slip Bob meet at the vein");
        assertTrue(sent.contains("[Bob] A voice reaches you: meet at the vein"), sent);
        assertTrue(sent.contains("[Bob]   — Dev"), sent);
        assertTrue(sent.contains("[Dev] You send to Bob: meet at the vein"), sent);
        // Two slips were given and one was spent on the message.
        assertEquals(1, count(g.game.player(), ModItems.JADE_SLIP.get()));
    }

    @Test
    void aFailedSlipIsKeptAndCreativeNeverSpendsOne() {
        GameRun g = new GameRun();
        g.run("join Bob", "/give sundered_firmament:jade_slip 1");
        // Sending to oneself is refused, and at x 200 the target is too far. Neither failure
        // spends the slip.
        assertTrue(g.run("/cultivation slip Dev hi").contains("You are already listening."));
        assertTrue(g.run("/tp 200 64 0", "/cultivation slip Bob hi").contains("The slip cannot reach that far."));
        assertEquals(1, count(g.game.player(), ModItems.JADE_SLIP.get()));
        // At x 100 the slip reaches, and creative sends without spending, so the count stays 1.
        String creative = g.run("/tp 100 64 0", "/gamemode creative", "/cultivation slip Bob hi");
        assertTrue(creative.contains("[Bob] A voice reaches you: hi"), creative);
        assertEquals(1, count(g.game.player(), ModItems.JADE_SLIP.get()));
    }

    @Test
    void whisperNeedsAWakenedSoulReachAndEssence() {
        GameRun g = new GameRun();
        g.run("join Bob", "/cultivation set 2 1");
        assertTrue(g.run("/cultivation whisper Bob hi").contains("Your soul is dormant."));
        data(g.game.player()).addSoulProgress(100);   // soul stage 1: reach (10 + 14 + 4) * 4 = 112 blocks
        assertTrue(g.run("/cultivation whisper Bob hi").contains("Not enough essence to carry a voice that far."));
        // Ten essence leaves 4.0 after the whisper, so it cost 6.
        String sent = g.run("/cultivation essence 10", "/cultivation whisper Bob the east gate");
        assertTrue(sent.contains("[Bob] A voice reaches you: the east gate"), sent);
        assertEquals(4.0, data(g.game.player()).getEssence(), 0.01);
        // At x 120 the target lies past the 112-block reach.
        assertTrue(g.run("/tp 120 64 0", "/cultivation whisper Bob hi").contains("They are beyond your reach."));
    }

    @Test
    void sectSayReachesSectMatesOnlyWithADivineSenseSoul() {
        GameRun g = new GameRun();
        // A second player joins; the console player reaches realm 3 in creative and founds the
        // sect.
        g.run("join Bob", "/cultivation set 3 1", "/gamemode creative", "/cultivation sect found Azure Cloud");
        assertTrue(g.run("/cultivation sect say hello").contains("Reaching a whole sect at once needs a Divine Sense soul."));
        // Three soul steps reach a Divine Sense soul, but with no sect-mate near the say is
        // refused.
        for (int i = 0; i < 3; i++) data(g.game.player()).addSoulProgress(100);
        assertTrue(g.run("/cultivation essence 50", "/cultivation sect say hello")
                .contains("Nobody of the sect is near enough to hear."));
        // Once the second player joins, both members receive the line, and 26 of the 50 essence
        // given is left.
        String said = g.run("as Bob /cultivation sect join Azure Cloud", "/cultivation sect say gather at the hall");
        assertTrue(said.contains("[Bob] [Azure Cloud] Dev: gather at the hall"), said);
        assertTrue(said.contains("[Dev] [Azure Cloud] Dev: gather at the hall"), said);
        assertEquals(26.0, data(g.game.player()).getEssence(), 0.01);
    }
}
