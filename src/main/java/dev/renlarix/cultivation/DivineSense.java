/*
 * Performs a divine sense sweep whose reach and essence cost are derived from soul stage and
 * realm. sweep checks for seal and fracture, then for a nonzero range, then for enough essence,
 * and only then spends it. It makes every living thing in reach glow and reports the count; from
 * soul stage 3 it also reads each one through read. Ground notes at the origin follow, then
 * particles, sound and a sync. perceives reuses the same range for a single-target distance check.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.BlessedLandTracker;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Reaching out with the spirit. Higher soul stages reach further; from
 * soul stage 3 the sweep also reads players and beasts it finds. Every
 * sweep is paid for in essence, and a meridian seal or a fractured soul
 * prevents it.
 */
public final class DivineSense {
    private DivineSense() {}

    /** Reach in blocks; zero while the soul is unopened. */
    public static double range(CultivatorData data) {
        // Range stays zero until the aperture is open and soul stage is at least 1; sweep and
        // perceives both treat zero as no sense at all.
        if (!data.isApertureOpened() || data.getSoulStage() <= 0) return 0.0D;
        // Example: soul stage 2 and realm 3 with a multiplier of 1.0 give 10 + 28 + 6 = 44 blocks.
        return (10.0D + data.getSoulStage() * 14.0D + data.getRealm() * 2.0D)
            * ModConfigs.DIVINE_SENSE_RANGE_MULTIPLIER.get();
    }

    /** Essence cost of one sweep. */
    public static double cost(CultivatorData data) {
        // Cost depends on soul stage alone, so stage 3 costs 15 + 24 = 39 essence.
        return 15.0D + data.getSoulStage() * 8.0D;
    }

    /**
     * Sweep outward and make everything living in reach glow. Returns an
     * error message, or null on success.
     */
    public static String sweep(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Refusals are checked in this order and all return before essence is spent.
        if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) {
            return "Your meridians are sealed. Nothing reaches out.";
        }
        if (player.hasEffect(ModEffects.SOUL_FRACTURE)) {
            return "Your sea of consciousness is cracked. It will not hold a sweep.";
        }
        double range = range(data);
        if (range <= 0.0D) {
            return "Your soul is dormant. Temper it before it can reach past your skin.";
        }
        if (data.getEssence() < cost(data)) {
            return String.format("A sweep costs %.0f essence.", cost(data));
        }
        data.addEssence(-cost(data));

        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        // The box is a cube inflated by range around the origin block, so it is not a sphere of
        // that radius.
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(origin).inflate(range),
            e -> e != player && e.isAlive());

        // Outline everything found with a glow, capped at 400 ticks.
        int duration = Math.min(400, 240 + data.getSoulStage() * 20);
        for (LivingEntity e : found) {
            // Amplifier 0, not ambient and without particles, so the outline is the only visible
            // sign.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0,
                false, false));
        }

        player.sendSystemMessage(Component.literal(String.format(
            "Your divine sense sweeps %.0f blocks.", range))
            .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (found.isEmpty()) {
            player.sendSystemMessage(Component.literal("  Nothing living within reach.")
                .withStyle(ChatFormatting.GRAY));
        } else {
            player.sendSystemMessage(Component.literal("  "
                    + found.size() + " living thing(s), now outlined to you.")
                .withStyle(ChatFormatting.GRAY));
        }

        // Soul stage 3+: the sweep reads, not just sees.
        if (data.getSoulStage() >= 3) {
            for (LivingEntity e : found) {
                // Entities with nothing to read return null and are left out.
                String read = read(e);
                if (read != null) {
                    player.sendSystemMessage(Component.literal("  " + read)
                        .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
        }

        SfTriggers.fire(player, "divine_sense", data.getSoulStage());
        reportGround(player, level, origin, range);

        level.sendParticles(ModParticles.QI_MOTE.get(),
            player.getX(), player.getY() + 1.4D, player.getZ(),
            60, 1.2D, 0.6D, 1.2D, 0.02D);
        level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_RESONATE,
            SoundSource.PLAYERS, 0.8F, 1.6F);
        CultivationSync.sync(player);
        return null;
    }

    /** What a high soul reads off a single presence. */
    private static String read(LivingEntity entity) {
        // Players with a closed aperture show as mortal. Others show their realm name and method,
        // or "no method" when the scripture lookup fails.
        if (entity instanceof ServerPlayer other) {
            CultivatorData od = other.getData(ModAttachments.CULTIVATOR);
            if (!od.isApertureOpened()) {
                return other.getGameProfile().getName() + " — mortal.";
            }
            ScriptureDefinition method = ScriptureManager.get(od.getScriptureId());
            return String.format("%s — %s, %s.",
                other.getGameProfile().getName(),
                RealmManager.displayName(od.getRealm()),
                method == null ? "no method" : method.name());
        }
        int beastRealm = BeastScaling.realmOf(entity);
        // Only beasts with a positive realm are described; any other creature yields null.
        if (beastRealm > 0) {
            return entity.getName().getString() + " — a beast of realm " + beastRealm + ".";
        }
        return null;
    }

    /** Ground readings at the origin: blessed land, spirit vein, qi aspect. */
    private static void reportGround(ServerPlayer player, ServerLevel level,
                                     BlockPos origin, double range) {
        List<String> notes = new ArrayList<>();
        var land = BlessedLandTracker.at(level, origin);
        if (land != null) {
            notes.add("You are standing inside a blessed land of "
                + QiAspect.displayName(land.aspect()) + ".");
        }
        float vein = SpiritVeinTracker.bonusAt(level, origin);
        // Vein bonuses of 0.05 or less are not reported.
        if (vein > 0.05F) {
            notes.add(String.format("A spirit vein runs beneath you (+%.2f).", vein));
        }
        String aspect = QiAspect.at(level, origin);
        if (!aspect.equals("neutral")) {
            notes.add("The qi here is " + QiAspect.displayName(aspect) + ".");
        }
        // Unlike the sweep count, ground notes have no fallback line, so ordinary ground prints
        // nothing.
        for (String n : notes) {
            player.sendSystemMessage(Component.literal("  " + n)
                .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Whether the target lies within the player's divine sense range.
     */
    public static boolean perceives(ServerPlayer player, LivingEntity target) {
        double r = range(player.getData(ModAttachments.CULTIVATOR));
        // Compares squared distances to avoid a square root. The r > 0 guard means a dormant soul
        // perceives nothing, even at distance zero.
        return r > 0.0D && player.distanceToSqr(target) <= r * r;
    }
}
