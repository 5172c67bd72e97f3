package dev.renlarix.world;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * A region too saturated to breathe in.
 *
 * <p>Heavily depleted ground with the deathly aspect over it. The world does
 * not tell you why the air is killing you; it kills you.
 */
public final class HazardRegion {

    /**
     * Fraction of max health lost each time the region bites a cultivator
     * with no cloaking.
     */
    public static final double TOLL = 0.055;

    /** How long one cloaking keeps you clear of a region, in ticks. */
    public static final int CHARGE_TICKS = 1800; // 90 seconds

    private HazardRegion() {}

    /**
     * Whether this column will hurt an uncloaked cultivator standing in it.
     */
    public static boolean isHazardous(ServerLevel level, BlockPos pos) {
        // Both conditions must hold; dense depletion without the deathly aspect is harmless.
        return QiDepletion.at(level, pos) >= 0.323
                && "deathly".equals(QiAspect.at(level, pos));
    }

    /**
     * Hurts and slows an uncloaked player standing in a hazardous region, or
     * warns a cloaked one whose cloaking is running out.
     */
    public static void tick(ServerPlayer player, ServerLevel level) {
        if (!isHazardous(level, player.blockPosition())) return;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        long now = level.getGameTime();
        // Cloaking is compared against the game time, so it stays in step with the world clock.
        if (now < data.getWardedUntil()) {
            // Cloaked: say so early enough to act on before it runs out.
            long left = (data.getWardedUntil() - now) / 20;
            // The warning repeats on every tick of that whole second, at 10, 5 and 0 seconds left.
            if (left <= 10 && left % 5 == 0) {
                player.displayClientMessage(
                        Component.literal("The cloaking thins. " + left + " seconds.")
                                .withStyle(ChatFormatting.YELLOW),
                        true);
            }
            return;
        }

        // Damage scales with max health; at 20 max health each bite is 1.1.
        float toll = (float) (player.getMaxHealth() * TOLL);
        player.hurt(level.damageSources().magic(), toll);

        // And the air itself is among the things punishing you.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false));
        player.addEffect(new MobEffectInstance(ModEffects.MERIDIAN_SEAL, 40, 0, false, false));

        // The message is on a 40-tick cadence, so someone standing still in
        // here is not harangued.
        if (level.getGameTime() % 40 == 0) {
            player.displayClientMessage(
                    Component.literal("The air here is eating you. Cloak yourself or leave.")
                            .withStyle(ChatFormatting.DARK_RED),
                    true);
        }
    }

    /**
     * Extends the player's cloaking by one charge, starting from now or from
     * the end of any cloaking still running.
     */
    public static void cloak(ServerPlayer player, long now) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Charges stack: cloaking with 30 seconds left gives 120 seconds, not 90.
        long from = Math.max(now, data.getWardedUntil());
        data.setWardedUntil(from + CHARGE_TICKS);

        player.sendSystemMessage(
                Component.literal("The cloaking closes over you.")
                        .withStyle(ChatFormatting.GREEN));
        player.sendSystemMessage(
                Component.literal(String.format("  %d seconds of safety.",
                                (data.getWardedUntil() - now) / 20))
                        .withStyle(ChatFormatting.GRAY));

        player.serverLevel().sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.8, 0.5, 0.02);
    }

    /** Seconds of charge left, rounded down. */
    public static int secondsRemaining(CultivatorData data, long now) {
        // Once cloaking has expired the difference is negative, so it is clamped to 0.
        return (int) Math.max(0, (data.getWardedUntil() - now) / 20);
    }
}
