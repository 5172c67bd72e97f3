package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.network.CultivationSync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Watching a technique, or being hit by it, is a way to learn it.
 *
 * <p>Observation tallies what you have seen of a technique; once the tally reaches
 * the amount its grade requires, the technique is learned. Stances and support
 * techniques cannot be learned this way.
 *
 * <p>How much is needed scales with the technique's grade, from 12 for the lowest
 * grades up to 260 for an Immortal technique. Counts are kept in memory only.
 */
public final class Observation {

    private Observation() {}

    /** Observation needed to learn a technique of this grade. */
    private static int required(TechniqueDefinition def) {
        return switch (def.grade()) {
            case "immortal" -> 260;
            case "emperor" -> 150;
            case "king" -> 80;
            case "heaven" -> 44;
            case "earth" -> 24;
            default -> 12;
        };
    }

    /**
     * Keyed by player UUID, then technique id. Held only in memory, so a restart loses all partial
     * tallies; entries stay until clear or learning.
     */
    private static final Map<UUID, Map<String, Integer>> WATCHED = new HashMap<>();

    /** How much one cast counts: feeling a technique teaches more than watching it. */
    private static final int WITNESS_WORTH = 1, SUFFERED_WORTH = 3;

    /** Called when a cast goes off; nearby players who qualify record it. */
    public static void witnessed(ServerPlayer caster, TechniqueDefinition def, String id) {
        // Checked before any player lookup, so these categories never build up a tally through
        // either path.
        if (def.category().equals("stance") || def.category().equals("support")) {
            return; // nothing to learn from stances and support by watching
        }
        final double radius = 24.0;
        // Compared squared to avoid a square root: 576 means 24 blocks.
        for (ServerPlayer watcher : caster.serverLevel().getPlayers(p ->
                p != caster && p.distanceToSqr(caster) <= radius * radius)) {
            CultivatorData wd = watcher.getData(ModAttachments.CULTIVATOR);
            if (!wd.isApertureOpened() || wd.knows(id)) {
                continue;
            }
            // A watcher may be up to two realms below the technique's minimum and still learn it
            // by sight.
            if (wd.getSoulStage() < 2 || wd.getRealm() + 2 < def.minRealm()) {
                continue; // cannot yet see anything worth seeing
            }
            record(watcher, def, id, wd, WITNESS_WORTH);
        }
    }

    /**
     * Called when a technique reaches a target. A player struck by it learns
     * without needing to watch, at 3 per hit against the witness loop's 1.
     */
    public static void suffered(LivingEntity victim, ServerPlayer caster, TechniqueDefinition def, String id) {
        if (!(victim instanceof ServerPlayer watcher)) {
            return; // a mob has no cultivation to read
        }
        if (def.category().equals("stance") || def.category().equals("support")) {
            return; // nothing to learn from stances and support by being struck
        }
        CultivatorData wd = watcher.getData(ModAttachments.CULTIVATOR);
        if (!wd.isApertureOpened() || wd.knows(id)) {
            return;
        }
        // Being struck needs a lower soul stage than watching, 1 against 2, and has no realm
        // check.
        if (wd.getSoulStage() < 1) {
            return; // cannot yet feel anything worth feeling
        }
        record(watcher, def, id, wd, SUFFERED_WORTH);
    }

    private static void record(ServerPlayer watcher, TechniqueDefinition def, String id,
                               CultivatorData wd, int amount) {
        Map<String, Integer> tally = WATCHED.computeIfAbsent(watcher.getUUID(), k -> new HashMap<>());
        int seen = tally.merge(id, amount, Integer::sum);
        int need = required(def);

        // The milestone messages need exact equality. With a step of 3 a count can jump past the
        // mark, so some messages never show: need 12 gives marks 3 and 6, and 3 then 6 hits both,
        // but 1 then 3 then 6 skips none while 2 then 5 skips both.
        if (seen == Math.max(3, need / 4)) {
            watcher.displayClientMessage(Component.literal(
                    "You are beginning to see the shape of " + def.name() + ".")
                    .withStyle(ChatFormatting.GRAY), true);
        } else if (seen == need / 2) {
            watcher.displayClientMessage(Component.literal(
                    "Half of " + def.name() + " makes sense now.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        // Learning happens once the tally reaches or passes the need, so a 3-point hit may
        // overshoot it.
        if (seen < need) {
            return;
        }

        // The tally is dropped before learning, and the knows check in both callers stops it being
        // rebuilt.
        tally.remove(id);
        wd.learn(id);
        watcher.sendSystemMessage(Component.literal(
                "You have worked out " + def.name() + ".")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        watcher.sendSystemMessage(Component.literal(
                "  Watched until it stopped being a mystery. It answers to you now.")
                .withStyle(ChatFormatting.GRAY));
        watcher.serverLevel().playSound(null, watcher.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 1.4f);
        SfTriggers.fire(watcher, "observed", 1);
        CultivationSync.sync(watcher);
    }

    /** How much of a technique the player has observed so far. */
    public static int progress(ServerPlayer player, String id) {
        Map<String, Integer> tally = WATCHED.get(player.getUUID());
        // Returns 0 both for an unknown player and for a technique never seen.
        return tally == null ? 0 : tally.getOrDefault(id, 0);
    }

    public static void clear(UUID player) {
        WATCHED.remove(player);
    }
}
