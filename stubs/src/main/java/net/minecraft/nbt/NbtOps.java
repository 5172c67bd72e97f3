// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // Vanilla's createNumeric always makes a DoubleTag and keeps typed creators apart; here
        // the boxed type picks the tag, a Short becomes an IntTag, and other Numbers a double.
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return IntTag.valueOf(s);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    /** A non-empty list of ints becomes an int array (as a UUID is stored). */
    @Override
    public Tag createList(List<Tag> values) {
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof IntTag)) {
            int[] data = new int[values.size()];
            for (int i = 0; i < data.length; i++) data[i] = ((IntTag) values.get(i)).getAsInt();
            return new IntArrayTag(data);
        }
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(new ArrayList<>(l));
        if (input instanceof IntArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) out.put(key, c.get(key));
        return DataResult.success(out);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == (Object) this) {
            @SuppressWarnings("unchecked") U same = (U) input.copy();
            return same;
        }
        if (input instanceof CompoundTag c) {
            Map<String, U> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, convertTo(outOps, c.get(key)));
            return outOps.createMap(map);
        }
        if (input instanceof ListTag || input instanceof IntArrayTag) {
            List<U> list = new ArrayList<>();
            for (Tag t : getList(input).getOrThrow()) list.add(convertTo(outOps, t));
            return outOps.createList(list);
        }
        // Vanilla calls the target's typed creators such as createByte or createInt; here only
        // createNumeric is called, so the target chooses the number's width.
        if (input instanceof NumericTag n) return outOps.createNumeric(n.getAsNumber());
        return outOps.createString(((StringTag) input).getAsString());
    }
}
