package dev.renlarix.sect;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.cultivation.PathPalette;
import dev.renlarix.cultivation.TechniqueVfx;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Aperture formation. A cultivator whose aperture has opened can deliberately
 * hurt themselves under the formation's pressure: the pain is the forging. The
 * price is a share of max health each tick, reduced by body tempering; the
 * reward is body progress, gathered essence and a drop in deviation. It stops
 * when health would fall to a quarter or less.
 *
 * <p>The base fraction lives in one constant so the balance dial is in one place.
 */
public final class CultivationFormation {
    private CultivationFormation() {}

    /** Base fraction of max health taken each formation tick. */
    public static final double PRESSURE = 0.035;
    public static final double GATHER_MULTIPLIER = 4.0;
    public static final double TEMPER_MULTIPLIER = 3.0;

    public static double pressureFor(CultivatorData data) {
        // a body hardened by tempering tolerates more pressure
        return PRESSURE / (1.0 + data.getBodyStage() * 0.22);
    }

    public static void tick(ServerPlayer player, ServerLevel level) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Only an opened aperture can bear the formation; otherwise nothing is spent or gained.
        if (!data.isApertureOpened()) return;

        float cost = (float) (player.getMaxHealth() * pressureFor(data));
        // Refuses the tick rather than letting health fall to a quarter of max or lower, so the
        // formation alone never brings the player under that floor.
        if (player.getHealth() - cost <= player.getMaxHealth() * 0.25f) {
            player.displayClientMessage(Component.literal("The pressure is more than you can hold. Step out.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        player.hurt(level.damageSources().magic(), cost);
        data.addBodyProgress(0.18);
        data.addEssence(data.getMaxEssence() * 0.0009 * GATHER_MULTIPLIER);
        data.addDeviation(-0.004);
        // The ring shows once every 40 game ticks, not every call.
        if (level.getGameTime() % 40 == 0) {
            TechniqueVfx.ring(level, player.position(), 2.2,
                    PathPalette.of("earth"), 1.2f);
        }
        // The 30-tick slowness is renewed every tick, so it stays on while the formation is held.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false));
    }

    /** Read-only hint so the player knows what they are spending. */
    public static String describe(CultivatorData data) {
        // Repeats the formula from pressureFor; the two must change together.
        double perSec = PRESSURE / (1.0 + data.getBodyStage() * 0.22);
        // Treats 0.75 of max health as the budget; example: at stage 0, 0.75 / 0.035 gives about
        // 21.
        double secPerSip = 0.75 / perSec;
        return String.format("You could hold this for about %.0f seconds.", secPerSip);
    }
}
