package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The extra links: astral gates forced open by the cultivator, paid for in essence and,
 * outside the window after a breakthrough, in years.
 */
public final class AstralGate {

    private AstralGate() {
    }

    /** The most links a body can ever hold. */
    public static final int MAX_SLOTS = 9;

    /** Ticks after a breakthrough during which the body is open. Thirty seconds. */
    public static final int WINDOW_TICKS = 600;

    /**
     * The links the realm answers for on its own, before any gate was ever forced.
     */
    public static int innateSlots(CultivatorData d) {
        // E.g. realm 0 to 5 gives 1 link, realm 6 gives 2, realm 10 gives 3. Without an aperture
        // there are none.
        return d.isApertureOpened() ? Math.max(1, (d.getRealm() + 2) / 4) : 0;
    }

    /**
     * The total is the innate links plus the gates forced open, capped at {@link #MAX_SLOTS}.
     */
    public static int totalSlots(CultivatorData d) {
        // Gates beyond the cap still count in getAstralGatesOpened but add no links.
        return Math.min(MAX_SLOTS, innateSlots(d) + d.getAstralGatesOpened());
    }

    /**
     * What one forced gate costs: a fraction of the maximum essence that grows with each gate opened.
     */
    public static double essenceCost(CultivatorData d) {
        // E.g. no gates costs 0.35 of max essence, two gates cost 0.59. force halves this inside
        // the window.
        return d.getMaxEssence() * (0.35 + d.getAstralGatesOpened() * 0.12);
    }

    /** What the body spends of you: years. */
    public static double yearCost(CultivatorData d) {
        // Each forced gate outside the window costs 2% of the maximum lifespan.
        return d.maxLifespan() * 0.02;
    }

    /** The chance that forcing a gate succeeds, from body and soul stage, gates opened and deviation. */
    public static double successChance(CultivatorData d) {
        // E.g. body 2, soul 1, one gate, no deviation: 0.30 + 0.18 + 0.04 - 0.07 = 0.45.
        double base = 0.30 + d.getBodyStage() * 0.09 + d.getSoulStage() * 0.04;
        base -= d.getAstralGatesOpened() * 0.07;          // each gate is harder than the last
        base -= d.getDeviation() * 0.4;
        return Math.max(0.05, Math.min(0.95, base));
    }

    /** Whether the body is within the post-breakthrough window. */
    public static boolean inBreakthroughWindow(CultivatorData d, long now) {
        // Game-time ticks. The window runs 600 ticks after the last breakthrough.
        return now - d.getLastBreakthrough() < WINDOW_TICKS;
    }

    /**
     * Force the gate. Returns why it was refused, or null if it was attempted.
     */
    public static String force(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        if (!d.isApertureOpened()) return "A mortal has no gate to force.";
        // All refusals come before any cost is taken.
        if (totalSlots(d) >= MAX_SLOTS) {
            return "Nine astral rivers, nine links. There is no tenth.";
        }
        if (d.getBodyStage() < 1) return "A body that has never been tempered will not survive being forced open.";
        if (d.getDeviation() > 0.3) return "Settle your qi first. Forcing a gate while churning would tear something.";

        // The window is read once, and the same answer drives cost, years and chance.
        boolean window = inBreakthroughWindow(d, player.level().getGameTime());
        // the cost is paid even on failure; a refused attempt costs nothing
        double cost = essenceCost(d) * (window ? 0.5 : 1.0);
        if (d.getEssence() < cost) {
            return String.format("Forcing the gate takes %.0f essence — most of what you hold.", cost);
        }
        // The year check applies even inside the window, where no years are then spent. At least
        // one year must remain beyond the cost.
        if (d.getLifeEssence() < yearCost(d) + 1.0) {
            return "You have not the years left to spend on this.";
        }
        d.addEssence(-cost);
        // inside the window no years are spent
        if (!window) LifeEssence.spend(player, yearCost(d), "Forcing a gate is paid for by the body.");

        ServerLevel level = player.serverLevel();
        // The window adds 0.35 on top of the 0.95 clamp, then the total is capped at 0.97.
        double chance = Math.min(0.97, successChance(d) + (window ? 0.35 : 0.0));
        if (window) {
            player.sendSystemMessage(Component.literal(
                    "You are still open from the breakthrough. Now, or not at all.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        // A roll exactly equal to the chance counts as success.
        if (player.getRandom().nextDouble() > chance) {
            // a gate that did not open hurts and unsettles the qi
            d.addDeviation(0.35);
            // A failed gate costs a fifth of maximum health as magic damage, on top of 0.35
            // deviation.
            player.hurt(level.damageSources().magic(), player.getMaxHealth() * 0.20f);
            player.sendSystemMessage(Component.literal("The gate does not give. Something tears.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            CultivationSync.sync(player);
            return null;
        }

        d.openAstralGate();
        player.sendSystemMessage(Component.literal("The astral gate opens.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                "  " + totalSlots(d) + " links now, of nine. More constellations will answer you.")
                        .withStyle(ChatFormatting.GRAY));
        TechniqueVfx.pillar(level, player.position(), 1.4, 4.0, PathPalette.of("star"), 2.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2f, 1.4f);
        SfTriggers.fire(player, "astral_gate", d.getAstralGatesOpened());
        CultivationSync.sync(player);
        return null;
    }

    // ------------------------------------------------------------------
    //  What more links are worth
    // ------------------------------------------------------------------

    /**
     * Breadth: 1 plus 0.11 for each distinct constellation among the bound stars beyond the first.
     */
    public static double diversityBonus(CultivatorData d) {
        Set<String> kinds = new HashSet<>();
        for (String id : d.getBoundStars()) {
            AstralStarDefinition star = AstralStarManager.get(id);
            if (star != null) kinds.add(star.constellation());
        }
        // E.g. stars across three constellations give 1.22. Unknown star ids are ignored, and none
        // or one gives 1.0.
        return 1.0 + Math.max(0, kinds.size() - 1) * 0.11;
    }

    /**
     * Depth: 1 plus 0.08 for each star beyond the first in the most-bound constellation.
     */
    public static double resonance(CultivatorData d) {
        Map<String, Integer> counts = new HashMap<>();
        for (String id : d.getBoundStars()) {
            AstralStarDefinition star = AstralStarManager.get(id);
            if (star != null) counts.merge(star.constellation(), 1, Integer::sum);
        }
        int deepest = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        // E.g. four stars in one constellation give 1.24. With no known stars it is 1.0.
        return 1.0 + Math.max(0, deepest - 1) * 0.08;
    }

    /** The constellation with the most bound stars, or an empty string when none is bound. */
    public static String dominantConstellation(CultivatorData d) {
        Map<String, Integer> counts = new HashMap<>();
        for (String id : d.getBoundStars()) {
            AstralStarDefinition star = AstralStarManager.get(id);
            if (star != null) counts.merge(star.constellation(), 1, Integer::sum);
        }
        // On a tie, the winner depends on HashMap iteration order.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("");
    }

    /** Heads-up for the UI. */
    public static String describe(CultivatorData d) {
        int held = d.getBoundStars().size();
        int slots = totalSlots(d);
        // At the cap this message replaces the held count.
        if (slots >= MAX_SLOTS) return "Nine links. Every astral river answers you.";
        if (d.getAstralGatesOpened() > 0) {
            return held + " of " + slots + " links, " + d.getAstralGatesOpened() + " forced open.";
        }
        return held + " of " + slots + " links. The gate has never been forced.";
    }
}
