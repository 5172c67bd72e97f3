// Stand-in for Minecraft's IntTag: one int value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value, TAG_INT, "");
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }
}
