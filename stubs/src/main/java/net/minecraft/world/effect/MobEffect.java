// Stand-in for Minecraft's MobEffect: attribute modifiers scaled by amplifier, and a periodic tick.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private record Template(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {}

    private final List<Template> modifiers = new ArrayList<>();

    /** Category and colour only change how the game shows the effect; the stand-in shows none. */
    protected MobEffect(MobEffectCategory category, int color) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                          AttributeModifier.Operation operation) {
        modifiers.add(new Template(attribute, id, amount, operation));
        return this;
    }

    /** Puts this effect's modifiers on the entity, each amount times (amplifier + 1). */
    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        for (Template t : modifiers) {
            AttributeInstance instance = attributes.getInstance(t.attribute());
            if (instance == null) continue;
            instance.removeModifier(t.id());
            instance.addTransientModifier(new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
        }
    }

    public void removeAttributeModifiers(AttributeMap attributes) {
        for (Template t : modifiers) {
            AttributeInstance instance = attributes.getInstance(t.attribute());
            if (instance != null) instance.removeModifier(t.id());
        }
    }

    /** Whether applyEffectTick runs this tick, given the remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    /** The effect's periodic work; false ends the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    /** Runs once when the effect is first applied to an entity. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }
}
