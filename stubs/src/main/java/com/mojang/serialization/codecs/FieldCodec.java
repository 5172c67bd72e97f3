// Stand-in for DataFixerUpper's field decoder/encoder (Codec.fieldOf): one required key of a map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

public final class FieldCodec<A> extends MapCodec<A> {
    private final String name;
    private final Codec<A> elementCodec;

    public FieldCodec(String name, Codec<A> elementCodec) {
        this.name = name;
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
        T value = input.get(name);
        if (value == null) return DataResult.error(() -> "Missing field " + name + " (have " + input.keySet() + ")");
        DataResult<A> result = elementCodec.parse(ops, value);
        // DataFixerUpper's field decoder returns the element codec's result unchanged, whereas
        // this stub puts the field name in front of a failure's message and keeps any partial
        // value.
        return result.isSuccess() ? result : withField(result);
    }

    private DataResult<A> withField(DataResult<A> failed) {
        String message = failed.error().get().message();
        return failed.resultOrPartial()
                .map(p -> DataResult.<A>error(() -> name + ": " + message, p))
                .orElseGet(() -> DataResult.error(() -> name + ": " + message));
    }

    @Override
    public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
        return elementCodec.encodeStart(ops, value).map(encoded -> {
            out.put(name, encoded);
            return out;
        });
    }
}
