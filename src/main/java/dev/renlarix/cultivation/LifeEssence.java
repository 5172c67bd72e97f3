package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Spending, gaining, and running out of years.
 */
public final class LifeEssence {

    private LifeEssence() {
    }

    // -----------------------------------------------------------------
    // What things cost, in years
    // -----------------------------------------------------------------

    /** A technique that demands more qi than is honestly available. */
    public static final double FORBIDDEN_CAST = 0.2;
    /** A technique that asks for blood. */
    public static final double BLOOD_SACRIFICE = 1.5;
    /** A failed tribulation. */
    public static final double TRIBULATION_FAILED = 5.0;
    /** A deviation that collapses rather than merely burns. */
    public static final double DEVIATION_COLLAPSE = 2.0;
    /** Upkeep of an immortal gu. */
    public static final double IMMORTAL_GU_UPKEEP = 0.05;

    // -----------------------------------------------------------------
    // Gaining
    // -----------------------------------------------------------------

    /**
     * Called on breakthrough. The pool opens to the new realm's ceiling and is
     * topped up by the difference.
     */
    public static void onRealmAdvance(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double before = data.getLifeEssence();
        double ceiling = data.maxLifespan();
        // This only ever raises the pool to the ceiling. A pool already at or above it is left as
        // is, with no message or trigger.
        if (ceiling <= before) return;

        data.addLifeEssence(ceiling - before);
        SfTriggers.fire(player, "lifespan",
                (int) ceiling);
        player.sendSystemMessage(Component.literal(
                        String.format("Your lifespan opens: %s years.", format(ceiling)))
                .withStyle(ChatFormatting.AQUA));
        CultivationSync.sync(player);
    }

    /** Spend years. Returns false if the cultivator has not enough left. */
    public static boolean spend(ServerPlayer player, double years, String reason) {
        // With lifespan disabled, every spend succeeds without changing age or essence.
        if (!ModConfigs.LIFESPAN_ENABLED.get()) return true;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // An exact balance is allowed, so spending every remaining year can leave essence at 0.
        if (data.getLifeEssence() < years) {
            player.displayClientMessage(Component.literal(
                    "You have not the years left to pay for this.")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return false;
        }

        String before = data.lifespanName();
        // Age and essence move in opposite directions by the same amount, so their sum stays the
        // same.
        data.addAge(years);
        data.addLifeEssence(-years);
        String after = data.lifespanName();

        // A message appears only when the spend moves the body into a new lifespan stage. The
        // reason text is shown only in that case.
        if (!before.equals(after)) {
            player.sendSystemMessage(Component.literal(
                            "Your body is " + after.toLowerCase() + ". " + reason)
                    .withStyle(ChatFormatting.DARK_RED));
        }
        CultivationSync.sync(player);
        return true;
    }

    /** Restore years. */
    public static void grant(ServerPlayer player, double years) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Unlike onRealmAdvance, nothing here caps the pool at maxLifespan.
        data.addLifeEssence(years);
        player.sendSystemMessage(Component.literal(
                        String.format("+%s years.", format(years)))
                .withStyle(ChatFormatting.AQUA));
        CultivationSync.sync(player);
    }

    // -----------------------------------------------------------------
    // The running tax
    // -----------------------------------------------------------------

    /** Once a minute, everyone with a living aperture ages a little. */
    public static void tick(ServerPlayer player) {
        if (!ModConfigs.LIFESPAN_ENABLED.get()) return;
        // Runs only on game ticks that are multiples of 1200, which is once a minute at 20 ticks
        // per second.
        if (player.level().getGameTime() % 1200 != 0) return;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return;

        data.addAge(ModConfigs.LIFESPAN_YEARS_PER_MINUTE.get());
        // There is no floor here, so essence can go negative on the running tax even though spend
        // refuses to go below zero.
        data.addLifeEssence(-ModConfigs.LIFESPAN_YEARS_PER_MINUTE.get());

        // Withering weakens and destabilises, but does not kill.
        if (data.isWithering()) {
            // 400-tick effects outlast the 1200-tick gap only if they are reapplied. They last 20
            // seconds out of each minute.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 1, false, true));
            player.addEffect(new MobEffectInstance(
                    ModEffects.MARROW_FREEZE, 400, 0, false, true));
            // Deviation builds by 0.02 each minute while withering, so holding off breakthrough
            // costs stability.
            data.addDeviation(0.02);

            if (player.getRandom().nextDouble() < 0.35) {
                player.sendSystemMessage(Component.literal(
                                "Your years are nearly spent. Advance, or find something "
                                        + "that gives them back.")
                        .withStyle(ChatFormatting.DARK_RED));
            }
        }

        CultivationSync.sync(player);
    }

    /**
     * Whether breakthrough is permitted. A withering cultivator may go no
     * higher while lifespan is enabled.
     */
    public static boolean canBreakThrough(CultivatorData data) {
        return !ModConfigs.LIFESPAN_ENABLED.get() || !data.isWithering();
    }

    public static String format(double years) {
        if (years >= 1e12) return String.format("%.1fT", years / 1e12);
        if (years >= 1e9) return String.format("%.1fB", years / 1e9);
        if (years >= 1e6) return String.format("%.1fM", years / 1e6);
        if (years >= 1e3) return String.format("%.1fk", years / 1e3);
        // The ranges are: under 100 gets one decimal, 100 to 999 is a whole number, and above that
        // a suffix is used, for example 2500 becomes "2.5k".
        if (years < 100) return String.format("%.1f", years);
        return String.format("%.0f", years);
    }
}
