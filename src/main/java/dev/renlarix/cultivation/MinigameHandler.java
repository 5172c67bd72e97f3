/*
 * Runs timing trials on the server: open, openBottleneck and openAstralAscent check readiness,
 * take costs, pick a 0.05..0.95 difficulty, record one Pending entry per player UUID and send an
 * OpenMinigamePayload to that player. When the client reports back, resolve checks the report
 * against the recorded entry, clamps the accuracy and either applies the result itself
 * (circulation, tempering, soul focus, comprehension, bottleneck) or hands it to AstralAscent,
 * GuSystem, AlchemySystem or CraftSystem. A bottleneck trial needs two entries, PENDING and
 * PENDING_BREAKTHROUGH, both written by openBottleneck before resolve is called. clear empties all
 * three static maps.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmDefinition;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.OpenMinigamePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side authority for timing minigames. The server checks readiness, sets the difficulty,
 * opens the minigame on the client via {@link OpenMinigamePayload}, and on the client's reported
 * accuracy applies the outcome. The client never grants progress directly — it reports a skill
 * number (0..1), which the server trusts.
 */
public final class MinigameHandler {

    private MinigameHandler() {}

    /**
     * Holds at most one open trial per player; opening any new trial replaces the previous one, so
     * only the latest kind can be resolved.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Per player, maps a trial kind to the game tick from which it may be opened again.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();
    /** Remembered intent of an open bottleneck trial: {@code true} = level-up only, {@code false} = realm leap. */
    private static final Map<UUID, Boolean> PENDING_BREAKTHROUGH = new HashMap<>();

    // cooldowns in game ticks (20/sec)
    public static final int CIRCULATION_CD = 600;
    public static final int TEMPERING_CD = 400;
    public static final int SOUL_CD = 600;
    public static final int COMPREHENSION_CD = 800;

    /**
     * openedAt is stored but resolve does not read it; context carries the technique id for
     * comprehension or the attempt id for astral ascent.
     */
    private record Pending(String kind, long openedAt, String context) {}

    /** Open an open-world minigame of {@code kind}, or return a refusal reason. */
    public static String open(ServerPlayer player, String kind) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return "Open your aperture first.";

        long now = player.level().getGameTime();
        // Creates the player's cooldown map even when the request is later refused, including for
        // an unknown kind.
        Map<String, Long> cds = COOLDOWNS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        long ready = cds.getOrDefault(kind, 0L);
        // Ticks are turned into seconds for the message: ready - now = 300 ticks shows as 15s.
        if (now < ready) return String.format("You are not settled enough to try again (%.0fs).", (ready - now) / 20.0);

        float difficulty;
        String context = "";
        switch (kind) {
            // Example: realm 3 with deviation 0.4 gives 0.20 + 0.21 + 0.10 = 0.51.
            case "circulation" -> {
                // Deviation raises the difficulty.
                difficulty = clamp(0.20f + data.getRealm() * 0.07f + (float) data.getDeviation() * 0.25f);
                cds.put(kind, now + CIRCULATION_CD);
            }
            case "tempering" -> {
                // Refused before the cooldown is written, so an injured player can retry as soon
                // as they heal.
                if (player.getHealth() < 8f) return "You are too injured to temper anything.";
                // Example: body stage 4 gives 0.62; stage 8 would give 1.02 and is clamped to
                // 0.95.
                difficulty = clamp(0.22f + data.getBodyStage() * 0.10f);
                cds.put(kind, now + TEMPERING_CD);
            }
            case "soul_focus" -> {
                double cost = data.getMaxEssence() * 0.10;
                // The essence check comes before the cooldown, so lacking essence costs no waiting
                // time.
                if (data.getEssence() < cost) return String.format("Focusing the soul costs %.0f essence.", cost);
                data.addEssence(-cost);   // committed up front; only the progress is won back by accuracy
                // Example: soul stage 2 gives 0.20 + 0.26 = 0.46.
                difficulty = clamp(0.20f + data.getSoulStage() * 0.13f);
                cds.put(kind, now + SOUL_CD);
            }
            case "comprehension" -> {
                // A player with no recorded technique uses cannot start this trial, so
                // firstEquippedOrKnown normally finds an id below.
                if (data.getTechniqueUses().isEmpty()) return "You know no art to contemplate.";
                double cost = data.getMaxEssence() * 0.12;
                if (data.getEssence() < cost) return String.format("Contemplation costs %.0f essence.", cost);
                data.addEssence(-cost);
                // Example: realm 6 gives 0.25 + 0.30 = 0.55.
                difficulty = clamp(0.25f + data.getRealm() * 0.05f);
                cds.put(kind, now + COMPREHENSION_CD);
            }
            default -> { return "Unknown trial."; }
        }

        // Comprehension studies the equipped art; other kinds carry no context.
        if (kind.equals("comprehension")) context = firstEquippedOrKnown(data);

        // The pending entry is written after every check has passed, so a refused request leaves
        // any earlier trial in place.
        PENDING.put(player.getUUID(), new Pending(kind, now, context));
        PacketDistributor.sendToPlayer(player,
            new OpenMinigamePayload(kind, difficulty, context));
        // Sync is needed here because the essence cost, if any, has already been taken.
        CultivationSync.sync(player); // cooldown / essence spend changed
        return null;
    }

    /** Open a bottleneck trial for a breakthrough. */
    public static void openBottleneck(ServerPlayer player, boolean levelUpOnly) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Example: realm 5 with deviation 0.2 gives 0.25 + 0.45 + 0.06 = 0.76; no cooldown applies
        // to bottleneck trials.
        float difficulty = clamp(0.25f + data.getRealm() * 0.09f + (float) data.getDeviation() * 0.30f);
        PENDING.put(player.getUUID(), new Pending("bottleneck", player.level().getGameTime(), ""));
        PENDING_BREAKTHROUGH.put(player.getUUID(), levelUpOnly);
        PacketDistributor.sendToPlayer(player,
            new OpenMinigamePayload("bottleneck", difficulty, ""));
    }

    /** Open an astral ascent trial; the outcome goes to {@link AstralAscent}. */
    public static void openAstralAscent(ServerPlayer player, float difficulty, String attemptId) {
        // The attempt id goes both into the pending context and to the client, and comes back as
        // contextId.
        PENDING.put(player.getUUID(), new Pending("astral_ascent", player.level().getGameTime(), attemptId));
        PacketDistributor.sendToPlayer(player,
            new OpenMinigamePayload("astral_ascent", difficulty, attemptId));
    }

    /**
     * Apply a reported outcome: {@code accuracy} is the 0..1 skill number the client measured.
     * Trusts the client for accuracy.
     */
    public static void resolve(ServerPlayer player, String kind, float accuracy, String contextId) {
        // These kinds skip the pending check entirely, so they neither need nor consume a PENDING
        // entry.
        boolean guTrial = kind.startsWith("gu_") || kind.equals("alchemy")
            || kind.equals("formation") || kind.equals("inscription") || kind.equals("refinement");
        Pending pending = PENDING.get(player.getUUID());
        if (!guTrial) {
            // A report whose kind does not match is ignored and the stored trial stays open.
            if (pending == null || !pending.kind().equals(kind)) return;
            PENDING.remove(player.getUUID());   // a trial fires at most once
        }
        // NaN becomes 0 and out-of-range values are pinned, so 1.3 counts as 1.0 and -0.2 as 0.
        double a = Float.isNaN(accuracy) ? 0.0 : Math.max(0.0, Math.min(1.0, accuracy));
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();

        switch (kind) {
            case "circulation" -> {
                // Example: a = 0.5 gains 32.5% of max essence and purges 0.07 deviation.
                double gain = data.getMaxEssence() * (0.10 + 0.45 * a);
                double purge = 0.02 + 0.10 * a;
                data.addEssence(gain);
                data.addDeviation(-purge);
                // A poor run still gets the gain and purge first; at a = 0 the purge of 0.02 plus
                // 0.06 added here leaves deviation up by a net 0.04.
                if (a < 0.25) {
                    data.addDeviation(0.06);
                    player.hurt(level.damageSources().magic(), 2f);
                    player.sendSystemMessage(Component.literal("The circuit breaks and qi backwashes through your meridians.")
                        .withStyle(ChatFormatting.RED));
                } else {
                    player.sendSystemMessage(Component.literal(
                        String.format("Circulation complete. +%.0f essence, -%.0f%% deviation.", gain, purge * 100))
                        .withStyle(ChatFormatting.AQUA));
                }
                particles(level, player, ModParticles.QI_MOTE.get(), 50);
            }
            case "tempering" -> {
                // Progress runs from 6 at a = 0 to 32 at a = 1, or 51.2 if a beast core is burned.
                double progress = 6.0 + 26.0 * a;
                if (consumeCore(player)) {
                    progress *= 1.6;
                    player.sendSystemMessage(Component.literal("A beast core burns away into your marrow.")
                        .withStyle(ChatFormatting.GOLD));
                }
                float selfHarm = (float) (5.0 * (1.0 - a));   // poor tempering injures the body
                // Example: a = 0.8 deals 1.0 damage; near-perfect runs fall under the 0.5
                // threshold and deal none.
                if (selfHarm > 0.5f) player.hurt(level.damageSources().generic(), selfHarm);
                boolean advanced = data.addBodyProgress(progress);
                // Attributes are reapplied after progress is added so a new body stage takes
                // effect at once.
                CultivationAttributes.apply(player);
                if (advanced) {
                    player.sendSystemMessage(Component.literal("Your body reforges: " + data.bodyStageName() + ".")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                    level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.2f, 0.7f);
                } else {
                    player.sendSystemMessage(Component.literal(
                        String.format("Tempering: %s %.0f%%", data.bodyStageName(), data.getBodyProgress()))
                        .withStyle(ChatFormatting.GRAY));
                }
                particles(level, player, ParticleTypes.CRIT, 40);
            }
            // Receives the raw reported accuracy rather than the clamped value a.
            case "astral_ascent" -> AstralAscent.resolveReach(player, accuracy, contextId);
            case "soul_focus" -> {
                // essence was already spent on open; the accuracy wins back the progress.
                double progress = 5.0 + 28.0 * a;
                boolean advanced = data.addSoulProgress(progress);
                CultivationAttributes.apply(player);
                if (a < 0.2) {
                    data.addDeviation(0.05);
                }
                if (advanced) {
                    player.sendSystemMessage(Component.literal("Your sense widens: " + data.soulStageName() + ".")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                    level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.4f);
                } else {
                    player.sendSystemMessage(Component.literal(
                        String.format("Soul focus: %s %.0f%%", data.soulStageName(), data.getSoulProgress()))
                        .withStyle(ChatFormatting.GRAY));
                }
                particles(level, player, ParticleTypes.SOUL, 40);
            }
            case "comprehension" -> {
                // An empty reported id falls back to the technique chosen when the trial opened;
                // pending is set here because comprehension is not one of the kinds that skip the
                // check.
                String techniqueId = contextId.isEmpty() ? pending.context() : contextId;
                TechniqueDefinition td = TechniqueManager.get(techniqueId);
                if (td != null && data.knows(techniqueId)) {
                    int before = TechniqueDefinition.masteryTier(data.usesOf(techniqueId));
                    // Example: a = 0.5 gives round(4 + 23) = 27 recorded uses, each counting
                    // toward the mastery tier.
                    int insight = (int) Math.round(4 + 46 * a);
                    for (int i = 0; i < insight; i++) data.recordUse(techniqueId);
                    int after = TechniqueDefinition.masteryTier(data.usesOf(techniqueId));
                    player.sendSystemMessage(Component.literal(String.format("%s: %d insight gained.", td.name(), insight))
                        .withStyle(ChatFormatting.AQUA));
                    if (after > before) {
                        player.sendSystemMessage(Component.literal("  It deepens to " + TechniqueDefinition.masteryName(after) + ".")
                            .withStyle(ChatFormatting.GOLD));
                        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.2f);
                    }
                    particles(level, player, ParticleTypes.END_ROD, 40);
                }
            }
            case "bottleneck" -> resolveBreakthrough(player, data, a);
            case "gu_refine"    -> GuSystem.resolveRefinement(player, (float) a, contextId);
            case "gu_hunt"      -> GuSystem.resolveHunt(player, (float) a, contextId);
            case "alchemy"      -> AlchemySystem.resolve(player, (float) a, contextId);
            case "formation", "inscription", "refinement" -> CraftSystem.resolve(player, kind, (float) a, contextId);
            default -> { }
        }
        // Runs for every kind that reaches the switch, including ones handled elsewhere and
        // unknown ones.
        CultivationSync.sync(player);
    }

    /** Roll the real bottleneck outcome through the shared {@link BreakthroughHandler} pipeline. */
    private static void resolveBreakthrough(ServerPlayer player, CultivatorData data, double accuracy) {
        // Removing the flag means each bottleneck opening is resolved at most once; without a
        // stored flag nothing happens.
        Boolean levelUpOnly = PENDING_BREAKTHROUGH.remove(player.getUUID());
        if (levelUpOnly == null) return;
        RealmDefinition cur = RealmManager.get(data.getRealm());
        if (cur == null) return;

        // Blend the timing accuracy with the base chance, clamped to 2..98%.
        double base = BreakthroughHandler.successChance(data, cur.breakthrough(), levelUpOnly);
        // Example: base 0.6 with accuracy 0.2 gives 0.4; base 0 with accuracy 0 gives 0, raised to
        // the 0.02 floor.
        double chance = base * 0.5 + accuracy * 0.5;
        chance = Math.max(0.02, Math.min(0.98, chance));
        if (player.getRandom().nextDouble() < chance) {
            // A full realm leap into a realm at or above the configured tribulation realm starts a
            // tribulation instead of granting success directly.
            if (!levelUpOnly && data.getRealm() + 1 >= ModConfigs.TRIBULATION_FROM_REALM.get()) {
                TribulationManager.start(player, data.getRealm() + 1);
            } else {
                String msg = BreakthroughHandler.applySuccess(player, levelUpOnly);
                player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.AQUA));
            }
        } else {
            // The failure handler receives the clamped chance that was actually rolled.
            BreakthroughHandler.applyFailure(player, chance);
        }
    }

    private static String firstEquippedOrKnown(CultivatorData data) {
        // Equipment slots 0 to 3 are scanned in order; the first non-empty id wins.
        for (int i = 0; i < 4; i++) {
            if (!data.equippedAt(i).isEmpty()) return data.equippedAt(i);
        }
        // Falls back to whichever technique the uses map yields first, or an empty id if none is
        // known.
        return data.getTechniqueUses().keySet().stream().findFirst().orElse("");
    }

    private static void particles(ServerLevel level, ServerPlayer player,
                                  SimpleParticleType type, int count) {
        // Particles spawn about one block above the feet, spread around the player.
        level.sendParticles(type, player.getX(), player.getY() + 1.0, player.getZ(), count, 0.5, 0.8, 0.5, 0.05);
    }

    private static boolean consumeCore(ServerPlayer player) {
        Item greater = ModItems.BEAST_CORE_GREATER.get();
        Item lesser = ModItems.BEAST_CORE_LESSER.get();
        // Greater cores are looked for first; one item is taken from the first matching stack in
        // the main inventory list.
        for (Item core : new Item[] { greater, lesser }) {
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(core)) { stack.shrink(1); return true; }
            }
        }
        return false;
    }

    private static float clamp(float v) {
        // Keeps every difficulty sent to the client within 0.05 to 0.95.
        return Math.max(0.05f, Math.min(0.95f, v));
    }

    /**
     * Also drops every cooldown, so all trials become available again at once.
     */
    public static void clear() {
        PENDING.clear();
        COOLDOWNS.clear();
        PENDING_BREAKTHROUGH.clear();
    }
}
