// Stand-in for Minecraft's AttributeInstance: one entity's base value and modifiers (by id) for an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    /** Base plus ADD_VALUE modifiers, then times (1 + amount) for each ADD_MULTIPLIED_TOTAL, clamped by the attribute. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        }
        // The game also adds ADD_MULTIPLIED_BASE modifiers between these two passes, each as its
        // amount times the sum so far; this stub skips them.
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }

    /** Adds a modifier that is not saved; an id already present is an error, as in the game. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("This attribute already holds a modifier with id " + modifier.id());
        }
    }

    /** Adds a modifier that the game would save with the entity (the stand-in saves no entities). */
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }
}
