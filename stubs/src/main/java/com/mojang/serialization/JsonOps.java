// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * DataFixerUpper also offers a COMPRESSED instance; this stub has only INSTANCE.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> out = new ArrayList<>();
            array.forEach(out::add);
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                if (!(e.getValue() instanceof JsonNull)) out.put(e.getKey(), e.getValue());
            }
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == (Object) this) {
            @SuppressWarnings("unchecked") U same = (U) input.deepCopy();
            return same;
        }
        if (input instanceof JsonObject) {
            Map<String, U> map = new LinkedHashMap<>();
            getMap(input).getOrThrow().forEach((k, v) -> map.put(k, convertTo(outOps, v)));
            return outOps.createMap(map);
        }
        if (input instanceof JsonArray array) {
            List<U> list = new ArrayList<>();
            for (JsonElement e : array) if (!(e instanceof JsonNull)) list.add(convertTo(outOps, e));
            return outOps.createList(list);
        }
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return outOps.createString(p.getAsString());
            if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
            return outOps.createNumeric(narrow(p.getAsNumber()));
        }
        // A JsonNull becomes an empty map here, whereas DataFixerUpper hands it over as
        // outOps.empty().
        return outOps.createMap(Map.of());
    }

    /** Gson hands out lazily parsed numbers; give the target format an Integer, Long or Double. */
    private static Number narrow(Number n) {
        // DataFixerUpper narrows further: whole values, 1.0 included, go to the smallest of byte,
        // short, int or long, and fractions go to float when that is exact. Here 5 becomes an
        // Integer, while 1.0 and 0.5 become Doubles.
        String s = n.toString();
        if (s.contains(".") || s.contains("e") || s.contains("E")) return n.doubleValue();
        long l = n.longValue();
        return l == (int) l ? (Number) (int) l : (Number) l;
    }
}
