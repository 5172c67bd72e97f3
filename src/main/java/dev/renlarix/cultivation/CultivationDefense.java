/*
 * Computes a player's fractional damage reduction and applies it to incoming damage. The
 * mitigation method sums contributions from body stage, realm, armor above 100, scripture,
 * physique and bloodline purity, shrinks the total by deviation, then clamps it between zero and
 * the configured cap.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Cultivation-based mitigation for cultivators.
 *
 * A hard-capped percentage reduction of all non-bypass damage. The cap is a config value
 * (0 disables).
 */
public final class CultivationDefense {

    private CultivationDefense() {}

    /** Fractional damage reduction for this player, 0..cap. */
    public static double mitigation(ServerPlayer player) {
        double cap = ModConfigs.CULTIVATOR_MITIGATION_MAX.get();
        // A cap of zero or below turns mitigation off before any player data is read.
        if (cap <= 0.0) return 0.0;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return 0.0;

        double m = data.getBodyStage() * 0.045;
        m += data.getRealm() * 0.012;

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            double excess = Math.max(0.0, armorAttr.getValue() - 100.0);
            // The armor bonus grows 0.0006 per point above 100. For example, armor 300 gives
            // excess 200, which adds 0.12; the 0.20 ceiling is reached near armor 433.
            m += Math.min(0.20, excess * 0.0006);
        }
        m += ScriptureProgression.passive(data, "mitigation");
        m += PhysiqueEffects.modifier(data, "mitigation");
        if (data.hasBloodline()) {
            BloodlineDefinition bl = BloodlineManager.get(data.getBloodlineId());
            if (bl != null) {
                // Purity 100 adds 0.06, but only when the bloodline id resolves to a definition.
                m += (data.getBloodlinePurity() / 100.0) * 0.06;
            }
        }

        // Deviation 0.6 gives a factor of 0.7. Deviation 1.0 or more halves m at most.
        m *= (1.0 - Math.min(0.5, data.getDeviation() * 0.5));
        // Negative contributions can pull m below zero, so the result is floored at 0.
        return Math.max(0.0, Math.min(cap, m));
    }

    /** Apply mitigation to incoming damage. Bypass sources are never reduced. */
    public static float apply(ServerPlayer player, DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        double m = mitigation(player);
        if (m <= 0.0) return amount;
        return (float) (amount * (1.0 - m));
    }
}
