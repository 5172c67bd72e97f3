// Stand-in for DataFixerUpper's Codec: decodes values from and encodes them to any DynamicOps format.
package com.mojang.serialization;

import com.mojang.serialization.codecs.FieldCodec;
import com.mojang.serialization.codecs.ListCodec;
import com.mojang.serialization.codecs.OptionalFieldCodec;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Much smaller than DataFixerUpper's Codec, which also has decode to a Pair, LONG, SHORT, BYTE,
 * flatXmap, dispatch and more; only the members declared here exist.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new FieldCodec<>(name, this);
    }

    /** A field that decodes to defaultValue when absent, and is left out when encoding defaultValue. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new OptionalFieldCodec<>(name, this, defaultValue);
    }

    /** A field that decodes to Optional.empty() when absent. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new OptionalFieldCodec<>(name, this.xmap(Optional::of, Optional::get), Optional.empty());
    }

    default Codec<List<A>> listOf() {
        return new ListCodec<>(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new UnboundedMapCodec<>(keyCodec, elementCodec);
    }

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
    };

    Codec<Integer> INT = number(Number::intValue);

    Codec<Float> FLOAT = number(Number::floatValue);

    Codec<Double> DOUBLE = number(Number::doubleValue);

    /** A number read in any numeric form and narrowed to N. */
    private static <N extends Number> Codec<N> number(Function<Number, N> narrow) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(narrow);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }
        };
    }
}
