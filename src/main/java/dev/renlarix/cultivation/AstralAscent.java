package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.QiTide;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The climb to where the stars are: sensing the astral rivers one layer at a time.
 */
public final class AstralAscent {

    private AstralAscent() {
    }

    /**
     * Ends the climb: the sensed river drops to none and the greedy flag clears. Binding calls
     * this on every attempt, whether it succeeds or fails.
     */
    public static void abandon(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        d.setReachedLayer(0);
        d.setAscentGreedy(false);
    }

    // ------------------------------------------------------- chances

    /**
     * The odds of sensing layer {@code nextLayer}. Each deeper river is harder to sense.
     */
    public static double senseChance(CultivatorData d, ServerLevel level, BlockPos at,
                                     int nextLayer, boolean greedy) {
        double chance = 0.94 - nextLayer * 0.085;            // first: 0.855, ninth: 0.175
        chance += d.getSoulStage() * 0.045;
        chance += d.getAptitude().ordinal() * 0.028;
        // A purity of 0.7 is neutral. Above it adds to the chance and below it subtracts.
        chance += (d.getQiPurity() - 0.7) * 0.22;
        // The wisdom term reaches its 0.10 cap at 140 marks.
        chance += Math.min(0.10, d.daoMarksIn("wisdom") / 1400.0);
        // mastery of star-aligned techniques
        chance += Math.min(0.14, starPathMastery(d) * 0.02);
        // A density of 0.35 is neutral, as is a lunar tide multiplier of 1.0.
        chance += (QiDensity.at(level, at) - 0.35) * 0.2;
        chance += (QiTide.multiplier(level, "lunar") - 1.0) * 0.18;
        chance += HeavenlyPhenomena.bindingBonus();
        chance -= d.getDeviation() * 0.3;
        chance += d.getAstralAid();
        if (greedy) chance += 0.12;
        // The terms add freely and are clamped only here, so no reach is ever certain or hopeless.
        return Math.max(0.03, Math.min(0.95, chance));
    }

    /** Rungs of mastery across every technique of the star, space, fate and dao paths. */
    private static int starPathMastery(CultivatorData d) {
        int rungs = 0;
        for (Map.Entry<String, Integer> e : d.getTechniqueUses().entrySet()) {
            TechniqueDefinition def = TechniqueManager.get(e.getKey());
            // Uses of techniques with no loaded definition are skipped, not counted.
            if (def == null) continue;
            String p = def.path();
            if (p.equals("star") || p.equals("space") || p.equals("fate") || p.equals("dao")) {
                rungs += TechniqueDefinition.masteryTier(e.getValue());
            }
        }
        return rungs;
    }

    // ----------------------------------------------------- the reach

    /** Open the minigame. Returns a refusal, or null once the minigame is open. */
    public static String beginReach(ServerPlayer player, boolean greedy) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        String refusal = checkCanReach(player, d, level);
        if (refusal != null) return refusal;

        int next = d.getReachedLayer() + 1;
        // Greed is sticky for the whole climb and only clears on abandon or a greedy fall. A later
        // careful reach loses the +0.12 bonus but still risks the full fall.
        d.setAscentGreedy(greedy || d.isAscentGreedy());

        // difficulty is the chance of failing to sense the next river
        float difficulty = (float) (1.0 - senseChance(d, level, player.blockPosition(), next, greedy));
        // The layer string is for display only. resolveReach recomputes the layer from the stored
        // one.
        MinigameHandler.openAstralAscent(player, difficulty, String.valueOf(next));
        return null;
    }

    /** Resolve the sensing. Called by the minigame result handler. */
    public static void resolveReach(ServerPlayer player, float accuracy, String context) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        int atNow = d.getReachedLayer();
        int next = atNow + 1;
        // Astral aid is spent by every resolution, whatever the outcome.
        d.setAstralAid(0.0);

        // The server judges only accuracy, and anything above 0.05 succeeds. Difficulty only
        // shapes the minigame.
        if (accuracy > 0.05f) {
            d.setReachedLayer(next);
            SfTriggers.fire(player, "river", next);
            player.sendSystemMessage(Component.literal(
                    "You sense the " + ordinal(next) + " river.").withStyle(ChatFormatting.AQUA));
            TechniqueVfx.ring(player.serverLevel(), player.position().add(0, next * 0.6, 0),
                    1.4 + next * 0.2, PathPalette.of("star"), 1.6f);
        } else if (atNow == 0) {
            player.sendSystemMessage(Component.literal("You reach, and feel nothing at all.")
                    .withStyle(ChatFormatting.GRAY));
        } else if (d.isAscentGreedy()) {
            d.setReachedLayer(0);
            d.setAscentGreedy(false);
            // a fall from the high rivers turns the soul against itself
            d.addDeviation(0.18);
            player.sendSystemMessage(Component.literal("The rivers slip away entirely.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        } else {
            // A careful slip drops one layer but never below the first. From the first it stays at
            // the first.
            d.setReachedLayer(Math.max(1, atNow - 1));
            player.sendSystemMessage(Component.literal(
                    "You overreach and settle back to the " + ordinal(Math.max(1, atNow - 1)) + ".")
                    .withStyle(ChatFormatting.YELLOW));
        }
        CultivationSync.sync(player);
    }

    private static String checkCanReach(ServerPlayer player, CultivatorData d, ServerLevel level) {
        BlockPos at = player.blockPosition();
        if (!d.isApertureOpened()) return "You have no aperture. The rivers will not answer.";
        if (!d.hasFreeStarSlot()) {
            return "All " + d.starSlots() + " of your links are filled. Force a gate, or advance.";
        }
        // real sky, by dimension
        boolean endlike = level.dimension() == Level.END;
        boolean roofed = level.getBlockState(at.above(2)).isSolid()
                || level.getBlockState(at.above(6)).isSolid();
        if (endlike ? roofed : !level.canSeeSky(at)) {
            return "Something stands between you and the sky.";
        }
        // The tenth river needs both at least three links in total and realm 11 or higher.
        int ceiling = (AstralGate.totalSlots(d) >= 3 && d.getRealm() >= 11) ? 10 : 9;
        if (d.getReachedLayer() + 1 > ceiling) {
            return "There is no river above the " + (ceiling == 10 ? "tenth" : "ninth") + ".";
        }
        return null;
    }

    // ------------------------------------------------------- caps

    /**
     * The deepest layer this body can bear, from realm, body stage and soul stage, between one and ten.
     */
    public static int bearableLayer(CultivatorData d) {
        if (!d.isApertureOpened()) return 0;
        // Integer division, e.g. realm 5, body 3, soul 4 gives (1 + 3) + 1 + 2 = 7.
        int fromRealm = 1 + (d.getRealm() * 2 / 3);
        int fromBody = d.getBodyStage() / 2;
        int fromSoul = d.getSoulStage() / 2;
        return Math.max(1, Math.min(10, fromRealm + fromBody + fromSoul));
    }

    /** Why a layer is beyond the body's bearing at all, or {@code null} when it is within reach. */
    public static String tooMighty(CultivatorData d, int layer) {
        int bear = bearableLayer(d);
        if (layer <= bear) return null;
        return "A star of the " + ordinal(layer) + " would burn through you. "
                + "Your body bears the " + ordinal(bear) + " at most.";
    }

    /** The deepest river the player has sensed. */
    public static int reachedLayer(ServerPlayer player) {
        return player.getData(ModAttachments.CULTIVATOR).getReachedLayer();
    }

    public static String ordinal(int n) {
        String[] o = {"first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth"};
        // Any n outside 1..10, including 0, yields "unreachable".
        return (n >= 1 && n <= 10) ? o[n - 1] : "unreachable";
    }

    /** Heads-up for the UI. */
    public static Component describe(CultivatorData d, ServerLevel level, BlockPos at) {
        // Always quotes the first river's odds, not the next one the player would reach.
        return Component.literal(String.format(
                "Careful: %.0f%% to sense the first. Greedy: %.0f%%, and a slip ends the climb.",
                senseChance(d, level, at, 1, false) * 100,
                senseChance(d, level, at, 1, true) * 100))
                .withStyle(ChatFormatting.GRAY);
    }
}
