// Stand-in for Minecraft's RangedAttribute: an attribute whose values are clamped between a floor and a ceiling.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * Skips Minecraft's check that min ≤ default ≤ max.
     */
    public RangedAttribute(double defaultValue, double minValue, double maxValue) {
        super(defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMaxValue() { return maxValue; }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
