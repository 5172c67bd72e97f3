// Stand-in for Minecraft's AttributeSupplier: the attributes (and base values) a kind of living entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() { return new Builder(); }

    /**
     * The game's supplier also answers getValue, throwing for a missing attribute; this stub only
     * returns its base values.
     */
    public Map<Holder<Attribute>, Double> baseValues() { return baseValues; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        /** Gives the attribute with its default value. */
        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            values.put(attribute, baseValue);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
