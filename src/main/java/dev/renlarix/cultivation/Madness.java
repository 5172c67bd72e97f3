package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Madness — a 0..1 grade stored on the cultivator.
 *
 * <p>What it means:
 * <ul>
 *   <li><b>Gatherings</b> grow richer ({@link #gatheringBonus});</li>
 *   <li>but <b>control</b> erodes ({@link #controlPenalty});</li>
 *   <li>the <b>upkeep</b> in essence grows with the square of madness;</li>
 *   <li>and the soul <b>drifts</b>: deviation rises while madness grips you.</li>
 * </ul>
 *
 * <p>{@link #renounce} cuts most of it out at a heavy price, leaving a permanent trace.
 * {@link #tick} drives the drift and the upkeep.
 */
public final class Madness {

    private Madness() {}

    /**
     * Ordered by rising madness; gripOf maps each band to one of these, and gained announces label
     * and blurb when the band changes.
     */
    public enum Grip {
        CLEAR("Clear",      "Nothing rides you."),
        RIDDEN("Ridden",    "Something is awake in your dantian and it is patient."),
        SLIPPING("Slipping","You lose moments. They come back wrong."),
        DEVOURED("Devoured","It uses your hands more often than you do.");
        public final String label, blurb;
        Grip(String l, String b) { label = l; blurb = b; }
    }

    /**
     * Bands: below 0.15 CLEAR, 0.15 up to 0.50 RIDDEN, 0.50 up to 0.80 SLIPPING, 0.80 and above
     * DEVOURED.
     */
    public static Grip gripOf(CultivatorData d) {
        double m = d.getMadness();
        if (m >= 0.80) return Grip.DEVOURED;
        if (m >= 0.50) return Grip.SLIPPING;
        if (m >= 0.15) return Grip.RIDDEN;
        return Grip.CLEAR;
    }

    /** Gathering multiplier: 1.0 clear, 2.85 at total madness. */
    public static double gatheringBonus(CultivatorData d) {
        // Linear in madness, so 0.5 madness gives 1.925.
        return 1.0 + d.getMadness() * 1.85;
    }

    /** Control penalty: 0 clear; 0.45 at total madness. */
    public static double controlPenalty(CultivatorData d) {
        // Linear in madness, so 0.5 madness gives 0.225.
        return d.getMadness() * 0.45;
    }

    /** Drift and the madness upkeep. */
    public static void tick(ServerPlayer player, ServerLevel level) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        double m = d.getMadness();
        // Values this close to zero cost nothing and cause no drift.
        if (m <= 0.001) return;
        // Upkeep grows with the square of madness and is paid from essence; if there is not
        // enough essence, the player is hurt instead and the madness grows.
        double upkeep = d.getMaxEssence() * 0.0012 * m * m * 20.0;
        // Equal to maxEssence * 0.024 * m * m per call; with 1000 max essence and 0.5 madness that
        // is 6 essence.
        if (d.getEssence() >= upkeep) {
            d.addEssence(-upkeep);
        } else {
            player.hurt(level.damageSources().magic(), (float) (player.getMaxHealth() * 0.03));
            // The shortfall feeds itself: each call without enough essence adds 0.004 madness,
            // which raises the next upkeep.
            d.setMadness(m + 0.004);
            // The game-time check limits this message to one call in 60 ticks.
            if ((level.getGameTime() % 60) == 0) say(player, "You cannot hold it down. It is feeding.", ChatFormatting.DARK_RED);
        }
        // Drift: deviation rises while madness grips you.
        Grip g = gripOf(d);
        // Grip is read again because the shortfall branch may have pushed madness across a band.
        if (g == Grip.CLEAR) return;
        d.addDeviation(0.00035 * m);
        // Slipping: lost moments — periodic confusion.
        if (g == Grip.SLIPPING && (level.getGameTime() % 200) == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, false, false));
            say(player, "You lose a moment.", ChatFormatting.DARK_PURPLE);
        }
        // Devoured: the body lunges forward and strikes everything nearby.
        if (g == Grip.DEVOURED && (level.getGameTime() % 140) == 0) {
            Vec3 look = player.getLookAngle();
            // hurtMarked makes the server send the new velocity to the client; without it the
            // lunge would not show for the player.
            player.push(look.x * 0.9, 0.25, look.z * 0.9);
            player.hurtMarked = true;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(3.5), e -> e != player && e.isAlive())) {
                // Damage rises with realm: realm 4 deals 10. Anything alive within 3.5 blocks
                // except the player is hit.
                e.hurt(level.damageSources().mobAttack(player), (float) (4.0 + d.getRealm() * 1.5));
            }
            say(player, "Your hands move without you.", ChatFormatting.DARK_RED);
        }
    }

    /** Gain madness; announces a change of grip. */
    public static void gained(ServerPlayer player, double amount, String from) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        Grip before = gripOf(d);
        // A negative amount works too and can announce a lower grip.
        d.setMadness(d.getMadness() + amount);
        Grip after = gripOf(d);
        // Message and sync only when a band boundary is crossed, not on every small gain.
        if (after != before) {
            say(player, after.label + " — " + after.blurb, after == Grip.DEVOURED ? ChatFormatting.DARK_RED : ChatFormatting.DARK_PURPLE);
            CultivationSync.sync(player);
        }
    }

    /**
     * Renounce — cut the madness out, at the cost of a realm, most essence, years of life and
     * added deviation. A trace remains. Returns a refusal reason, or null on success.
     */
    public static String renounce(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        if (d.getMadness() < 0.05) return "There is nothing in you to renounce.";
        // Realm is lowered by one below, so realm 2 is the least that may renounce.
        if (d.getRealm() < 2)      return "You have not far enough to fall. Advance first, or die of it.";
        // The trace left behind is permanent.
        double keptTrace = 0.08 + d.getMadness() * 0.06;
        d.setRealm(d.getRealm() - 1, 9);
        d.addEssence(-d.getEssence() * 0.9);
        d.addAge(d.maxLifespan() * 0.12);
        d.setMadness(keptTrace);
        d.addDeviation(0.25);
        player.sendSystemMessage(Component.literal("You cut it out of yourself.")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(String.format(
            "  A realm gone, most of your essence, and %.0f years. A trace remains at %.0f%% and always will.",
            d.maxLifespan() * 0.12, keptTrace * 100)).withStyle(ChatFormatting.GRAY));
        CultivationSync.sync(player);
        return null;
    }

    private static void say(ServerPlayer player, String text, ChatFormatting color) {
        player.displayClientMessage(Component.literal(text).withStyle(color), true);
    }
}
