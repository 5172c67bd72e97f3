// Stand-in for Minecraft's AttributeMap: a living entity's attribute instances, made from its kind's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attribute, base) ->
                instances.put(attribute.value(), new AttributeInstance(attribute, base)));
    }

    /** The instance, or null when this entity does not have the attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    /** The attribute's current value; an attribute this entity lacks reads as its default. */
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        // A missing attribute reads as its default here, unlike Minecraft, which throws.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public Collection<AttributeInstance> getInstances() { return instances.values(); }
}
