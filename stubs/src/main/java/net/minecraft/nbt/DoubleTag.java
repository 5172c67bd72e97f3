// Stand-in for Minecraft's DoubleTag: one double value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value, TAG_DOUBLE, "d");
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }
}
