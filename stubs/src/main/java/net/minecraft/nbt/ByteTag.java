// Stand-in for Minecraft's ByteTag: one byte value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value, TAG_BYTE, "b");
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
