/*
 * Resolves a player's attempt to advance their cultivation. attempt runs its gates in a fixed
 * order, each able to reject with a message before anything is spent: aperture, realm definition,
 * ceiling, lifespan and essence, then next realm, vein and qi for a full realm, then an active
 * tribulation. Once essence is spent, a sub-level step is rolled at once and handed to
 * applySuccess or applyFailure, while a full realm breakthrough opens the bottleneck minigame
 * instead. Both apply methods mutate the player's CultivatorData, give feedback and sync to the
 * client. successChance and rollFoundation hold the odds arithmetic.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmDefinition;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.sect.SectActions;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Breakthrough attempts: checks, resolve success/failure, foundation rolls,
 * and failure penalties.
 */
public final class BreakthroughHandler {
    private BreakthroughHandler() {
    }

    /**
     * allowed false means the attempt was rejected and nothing was spent; allowed true with
     * succeeded false covers both a failed roll and a pending minigame or tribulation.
     */
    public record Result(boolean allowed, boolean succeeded, String message) {
    }

    public static Result attempt(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return new Result(false, false, "Your aperture is still sealed.");
        }
        RealmDefinition current = RealmManager.get(data.getRealm());
        if (current == null) {
            return new Result(false, false, "Your realm is not defined in any loaded datapack.");
        }
        // With a realm of 9 levels, a player at level 4 takes a sub-level step, while one at level
        // 9 attempts the full realm breakthrough.
        boolean levelUpOnly = data.getRealmLevel() < current.levels();
        RealmDefinition.Breakthrough req = current.breakthrough();

        // The Wall: crude practice stops at the configured ceiling; the
        // cultivator's data decides how far that ceiling reaches.
        int capRealm = data.ceilingRealm(ModConfigs.CRUDE_REALM_CAP.get());
        int capLevel = data.ceilingLevel(ModConfigs.CRUDE_LEVEL_CAP.get());
        ScriptureDefinition sc = data.getScripture();
        // A sub-level step is blocked only when both realm and level have reached the caps; a
        // realm breakthrough is blocked by the realm cap alone. With caps of 2 and 5, realm 2
        // level 5 is blocked and realm 2 level 3 is not.
        boolean atCeiling = levelUpOnly
                ? data.getRealm() >= capRealm && data.getRealmLevel() >= capLevel
                : data.getRealm() >= capRealm;
        if (atCeiling) {
            return new Result(false, false, sc == null
                    ? "Cultivating unaided, you have wrung out everything instinct can give. "
                    + "Without a cultivation manual, this is your ceiling."
                    : "\"" + sc.name() + "\" carries you no further. Seek a higher method.");
        }

        // Lifespan gate: you cannot break through past your remaining years.
        if (!LifeEssence.canBreakThrough(data)) {
            return new Result(false, false, "Your body is withering. There are not enough years in you to hold a new realm.");
        }

        // A sub-level step costs 35% of the realm's price, e.g. with an essenceCost of 1000 and a
        // multiplier of 1.0, that is 350 against 1000.
        double cost = (levelUpOnly ? req.essenceCost() * 0.35 : req.essenceCost()) * ModConfigs.BREAKTHROUGH_COST_MULTIPLIER.get();
        if (data.getEssence() < cost) {
            return new Result(false, false, String.format("Not enough essence: %.0f / %.0f required.",
                    data.getEssence(), cost));
        }

        // These gates apply only to full realm breakthroughs.
        if (!levelUpOnly) {
            if (RealmManager.get(data.getRealm() + 1) == null) {
                return new Result(false, false, "You stand at the peak of all known realms. Nothing above is charted.");
            }
            if (req.requiresSpiritVein() && data.getVeinBonus() <= 0f) {
                return new Result(false, false, "This ascent demands the flow of a spirit vein. Find one.");
            }
            if (data.getLocalQi() < req.minQiDensity()) {
                return new Result(false, false, String.format("The qi here is too thin (%.2f, need %.2f). Seek richer ground.",
                        data.getLocalQi(), req.minQiDensity()));
            }
        }
        if (TribulationManager.isActive(player)) {
            return new Result(false, false, "Your tribulation is already upon you. Survive it first.");
        }

        // The purity modifier is added after successChance has clamped, so the final chance can
        // fall outside the 0.05 to 0.97 range.
        double chance = successChance(data, req, levelUpOnly);
        // Qi purity shifts the odds on top of the base chance.
        chance += QiPurity.breakthroughModifier(data);
        // Essence is taken only after every gate has passed, and it is taken on the minigame path
        // too.
        data.addEssence(-cost); // the essence is spent either way

        // Sub-levels are settled on the spot; full realm breakthroughs open the
        // bottleneck minigame instead.
        if (!levelUpOnly) {
            // Here no roll is made and the realm does not change; the sync sends the spent essence
            // to the client.
            MinigameHandler.openBottleneck(player, false);
            CultivationSync.sync(player);
            return new Result(true, false, "The bottleneck rises before you. Hold it.");
        }
        // nextDouble lies in [0, 1), so a chance of 1 or more always succeeds and one of 0 or less
        // always fails.
        boolean success = player.getRandom().nextDouble() < chance;
        ServerLevel level = player.serverLevel();

        if (!success) {
            applyFailure(player, chance);
            return new Result(true, false, String.format("The breakthrough collapses. Qi scatters. (%.0f%% chance)", chance * 100));
        }

        // Planned tribulation at configured realm milestones.
        if (!levelUpOnly && (data.getRealm() + 1) >= ModConfigs.TRIBULATION_FROM_REALM.get()) {
            TribulationManager.start(player, data.getRealm() + 1);
            CultivationSync.sync(player);
            return new Result(true, false, "Your qi surges past its bounds — and the heavens answer.");
        }

        return new Result(true, true, applySuccess(player, levelUpOnly));
    }

    /**
     * Applies the success transition: sub-level or realm advance, foundation,
     * effects, feedback, milestones and client sync.
     */
    public static String applySuccess(ServerPlayer player, boolean levelUpOnly) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        // Success resets the failure count that feeds the insight bonus.
        data.clearFailedBreakthroughs();
        String message;
        if (levelUpOnly) {
            data.setRealm(data.getRealm(), data.getRealmLevel() + 1);
            message = "You ascend to " + RealmManager.displayName(data.getRealm()) + " " + data.getRealmLevel() + ".";
        } else {
            int next = data.getRealm() + 1;
            // A realm breakthrough lands on level 1 of the next realm.
            data.setRealm(next, 1);
            RealmDefinition nextDef = RealmManager.get(next);
            // The foundation is rolled at most once: only when the new realm's breakthrough sets
            // one and the player has NONE so far.
            if (nextDef != null && nextDef.breakthrough().setsFoundation()
                    && data.getFoundation() == CultivatorData.FoundationQuality.NONE) {
                CultivatorData.FoundationQuality q = rollFoundation(data, player.getRandom().nextDouble());
                data.setFoundation(q);
                message = "You break into " + nextDef.name() + "! Your foundation sets: "
                        + q.getSerializedName().toUpperCase() + " (ceiling x" + q.ceilingMultiplier + ")";
            } else {
                message = "You break into " + RealmManager.displayName(next) + "!";
            }
        }

        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.4f);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 120, 0.3, 1.0, 0.3, 0.35);
        level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 2.0, player.getZ(), 80, 0.6, 1.0, 0.6, 0.6);
        // Amplifier 1 gives Regeneration II for 100 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));

        // Karma, advancement triggers and sect renown for the advance.
        KarmaSystem.add(player, KarmaSystem.breakthroughKarma(data.getRealm()),
                "Ascending this high is not done quietly.");
        SfTriggers.fire(player, "realm", data.getRealm());
        // The foundation's ordinal is sent even when it is still NONE.
        SfTriggers.fire(player, "foundation", data.getFoundation().ordinal());
        SectActions.earnRenown(player, 4, "One of ours has advanced.");

        // Let the life-essence system react to the new realm.
        LifeEssence.onRealmAdvance(player);

        // Re-evaluate scripture progression at the new realm.
        ScriptureProgression.evaluate(player, true);
        AstralBinding.applyAttributes(player);
        CultivationSync.sync(player);
        return message;
    }

    public static void applyFailure(ServerPlayer player, double chance) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        // The count is raised before the message, so after the third failure it reports +15%.
        data.addFailedBreakthrough();
        data.addDeviation(ModConfigs.DEVIATION_PER_FAILURE.get());
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
        player.hurt(level.damageSources().magic(), 4f);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.4, 0.8, 0.4, 0.02);
        player.sendSystemMessage(Component.literal(String.format(
                "The ascent fails (%.0f%%). Insight from failure: +%d%% next time.",
                chance * 100, data.getFailedBreakthroughs() * 5)).withStyle(ChatFormatting.RED));
        CultivationSync.sync(player);
    }

    public static double successChance(CultivatorData data, RealmDefinition.Breakthrough req, boolean levelUpOnly) {
        if (levelUpOnly) {
            // Sub-levels start at 85% and gain 5% per failure, capped at 98%: two failures give
            // 0.95, and three would give 1.00, which is capped.
            return Math.min(0.98, 0.85 + data.getFailedBreakthroughs() * 0.05);
        }
        // The terms add up, e.g. a base of 0.40, a regen multiplier of 1.5 (+0.02), local qi of
        // 1.0 (+0.15), a vein bonus of 2 (capped at +0.15) and one failure (+0.05) give 0.77
        // before scripture and stored boost, and the sum is then clamped to 0.05 to 0.97.
        double chance = req.baseSuccessChance();
        chance += (data.getAptitude().regenMultiplier - 1.0) * 0.04;
        chance += data.getLocalQi() * 0.15;
        chance += Math.min(0.15, data.getVeinBonus() * 0.15);
        chance += data.getFailedBreakthroughs() * 0.05; // insight from failure
        ScriptureDefinition sc = data.getScripture();
        if (sc != null) chance += sc.breakthroughBonus();
        // Any stored breakthrough boost.
        chance += data.getBreakthroughBoost();
        return Math.max(0.05, Math.min(0.97, chance));
    }

    /** Rolls the foundation quality, weighted by local qi, vein bonus and aptitude. */
    private static CultivatorData.FoundationQuality rollFoundation(CultivatorData data, double roll) {
        // With local qi 1.0, vein 0.5 and a regen multiplier of 1.0, the score is 0.8: PERFECT
        // when the roll is below 0.35, otherwise FLAWLESS, since every roll is below 1.0. A score
        // of 0 never gives PERFECT, and gives CRACKED for rolls of 0.2 and up.
        double score = data.getLocalQi() * 0.6
                + Math.min(1.0, data.getVeinBonus()) * 0.4
                + (data.getAptitude().regenMultiplier - 1.0) * 0.08;
        if (roll < score - 0.45) return CultivatorData.FoundationQuality.PERFECT;
        if (roll < score + 0.20) return CultivatorData.FoundationQuality.FLAWLESS;
        return CultivatorData.FoundationQuality.CRACKED;
    }

    public static Component format(Result result) {
        // Gray marks a rejected attempt, aqua a success, and red an allowed attempt that did not
        // succeed, including a pending bottleneck or tribulation.
        ChatFormatting color = !result.allowed() ? ChatFormatting.GRAY
                : result.succeeded() ? ChatFormatting.AQUA : ChatFormatting.RED;
        return Component.literal(result.message()).withStyle(color);
    }
}
