// Stand-in for DataFixerUpper's DynamicOps: how codecs read and build one serialized format (JSON, NBT).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    /** Builds a number of the kind given (Integer, Long, Float, Double, Byte, ...). */
    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map/object; null-valued entries are left out. */
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds input in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
