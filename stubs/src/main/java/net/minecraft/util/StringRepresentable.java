// Stand-in for Minecraft's StringRepresentable: a value (an enum constant) with a serialized name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec of the constants by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return new Codec<>() {
            @Override
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getStringValue(input).flatMap(name -> {
                    for (E e : values.get()) if (e.getSerializedName().equals(name)) return DataResult.success(e);
                    return DataResult.error(() -> "Unknown element name: " + name);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
                return DataResult.success(ops.createString(value.getSerializedName()));
            }
        };
    }
}
