package dev.renlarix.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * A mob effect that can deal magic damage every {@code tickRate} ticks,
 * scaled by amplifier. With a tick rate of 0 it never ticks.
 */
public class CultivationEffect extends MobEffect {
    private final int tickRate;
    private final float tickDamage;

    public CultivationEffect(MobEffectCategory category, int colour) {
        this(category, colour, 0, 0f);
    }

    public CultivationEffect(MobEffectCategory category, int colour, int tickRate, float tickDamage) {
        super(category, colour);
        this.tickRate = tickRate;
        this.tickDamage = tickDamage;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // A rate of 0 or less never ticks, which also keeps the modulo from dividing by zero; with
        // rate 20 the tick lands on durations 40, 20 and so on.
        return tickRate > 0 && duration % tickRate == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (tickDamage > 0f && entity.level() instanceof ServerLevel level) {
            // Damage grows linearly with amplifier: 2.0 base at amplifier 1 deals 4.0. Client-side
            // levels are skipped so only the server applies it.
            entity.hurt(level.damageSources().magic(), tickDamage * (amplifier + 1));
        }
        // Returning true keeps the effect active; it is never removed early here.
        return true;
    }
}
