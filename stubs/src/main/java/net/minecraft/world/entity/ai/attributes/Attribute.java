// Stand-in for Minecraft's Attribute: a number with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    protected Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    /** Brings a computed value into this attribute's range. */
    public double sanitizeValue(double value) { return value; }
}
