// Stand-in for Minecraft's FloatTag: one float value.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value, TAG_FLOAT, "f");
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
