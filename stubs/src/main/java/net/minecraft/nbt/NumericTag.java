// Stand-in for Minecraft's NumericTag: the common reads of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;
    private final String suffix;

    /** suffix: the letter after the value in the tag's text ("b", "L", "f", "d"; none for an int). */
    NumericTag(Number value, byte id, String suffix) {
        this.value = value;
        this.id = id;
        this.suffix = suffix;
    }

    public Number getAsNumber() {
        return value;
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
