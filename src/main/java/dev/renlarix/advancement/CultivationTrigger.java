package dev.renlarix.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod's one advancement trigger. Each firing carries a type ("harvest", "blessed_land", ...)
 * and a value; a criterion names a type and is met once a value reaches its threshold.
 */
public class CultivationTrigger extends SimpleCriterionTrigger<CultivationTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /**
     * Checks every criterion this player has on this trigger; each compares the type and its own
     * threshold against this one value.
     */
    public void fire(ServerPlayer player, String type, int value) {
        trigger(player, instance -> instance.matches(type, value));
    }

    /** {@code {"type": "harvest", "threshold": 3}}; the threshold defaults to 1. */
    public record TriggerInstance(Optional<ContextAwarePredicate> player, String type, int threshold)
            implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                Codec.STRING.fieldOf("type").forGetter(TriggerInstance::type),
                Codec.INT.optionalFieldOf("threshold", 1).forGetter(TriggerInstance::threshold)
        ).apply(instance, TriggerInstance::new));

        public boolean matches(String type, int value) {
            // The type must match exactly. A value of 3 meets a threshold of 3 but 2 does not, so
            // a value below 1 never meets the default.
            return this.type.equals(type) && value >= threshold;
        }
    }
}
