// Stand-in for DataFixerUpper's optional field (Codec.optionalFieldOf with a default): one key of a map that may be absent.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Objects;

public final class OptionalFieldCodec<A> extends MapCodec<A> {
    private final String name;
    private final Codec<A> elementCodec;
    private final A defaultValue;

    public OptionalFieldCodec(String name, Codec<A> elementCodec, A defaultValue) {
        this.name = name;
        this.elementCodec = elementCodec;
        this.defaultValue = defaultValue;
    }

    /** Absent: the default. Present but malformed: an error whose partial value is the default. */
    @Override
    public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
        T value = input.get(name);
        if (value == null) return DataResult.success(defaultValue);
        DataResult<A> result = elementCodec.parse(ops, value);
        if (result.isSuccess()) return result;
        String message = result.error().get().message();
        return DataResult.error(() -> name + ": " + message, defaultValue);
    }

    @Override
    public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
        if (Objects.equals(value, defaultValue)) return DataResult.success(out);
        return elementCodec.encodeStart(ops, value).map(encoded -> {
            out.put(name, encoded);
            return out;
        });
    }
}
