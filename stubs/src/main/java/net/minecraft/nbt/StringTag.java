// Stand-in for Minecraft's StringTag: one string value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        // Always double quotes here; vanilla may pick single quotes instead.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
