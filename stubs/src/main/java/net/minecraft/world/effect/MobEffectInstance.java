// Stand-in for Minecraft's MobEffectInstance: an effect with a duration (ticks, -1 forever) and an amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
    }

    /** Ambient and visible only change how the game shows the effect; the stand-in shows none. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier);
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    private boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Takes a stronger amplifier (with its duration), or a longer duration at the same amplifier. */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            return true;
        }
        if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            return true;
        }
        // A weaker but longer effect is dropped here; Minecraft keeps it hidden and resumes it
        // later.
        return false;
    }

    /** One tick on the entity: the effect's work when due, then one tick off the duration; false when it has ended. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) return false;
        // Infinite effects pass -1 here; Minecraft passes the entity's tickCount.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }
}
