// Stand-in for DataFixerUpper's UnboundedMapCodec (Codec.unboundedMap): a map with any keys.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> elementCodec;

    public UnboundedMapCodec(Codec<K> keyCodec, Codec<V> elementCodec) {
        this.keyCodec = keyCodec;
        this.elementCodec = elementCodec;
    }

    /** Entries that fail are reported; the others form the partial map. */
    @Override
    public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(entries -> {
            Map<K, V> out = new LinkedHashMap<>();
            StringBuilder errors = new StringBuilder();
            entries.forEach((name, raw) -> {
                DataResult<K> k = keyCodec.parse(ops, ops.createString(name));
                DataResult<V> v = elementCodec.parse(ops, raw);
                if (k.isSuccess() && v.isSuccess()) out.put(k.result().get(), v.result().get());
                else {
                    if (errors.length() > 0) errors.append("; ");
                    errors.append(name).append(": ")
                            .append((k.isError() ? k.error().get().message() : v.error().get().message()));
                }
            });
            Map<K, V> map = Collections.unmodifiableMap(out);
            return errors.length() == 0 ? DataResult.success(map) : DataResult.error(errors::toString, map);
        });
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
        Map<String, T> out = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : value.entrySet()) {
            DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
            DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
            // Stops at the first entry that fails and returns no partial map, where
            // DataFixerUpper's map codec still encodes the other entries.
            if (key.isError()) return DataResult.error(() -> key.error().get().message());
            if (v.isError()) return DataResult.error(() -> v.error().get().message());
            out.put(key.result().get(), v.result().get());
        }
        return DataResult.success(ops.createMap(out));
    }
}
