// Stand-in for DataFixerUpper's ListCodec (Codec.listOf): a list of elements of one codec.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;

public final class ListCodec<E> implements Codec<List<E>> {
    private final Codec<E> elementCodec;

    public ListCodec(Codec<E> elementCodec) {
        this.elementCodec = elementCodec;
    }

    /** Elements that fail are reported; the others form the partial list. */
    @Override
    public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T input) {
        return ops.getList(input).flatMap(items -> {
            List<E> out = new ArrayList<>();
            StringBuilder errors = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                DataResult<E> r = elementCodec.parse(ops, items.get(i));
                if (r.isSuccess()) out.add(r.result().get());
                else {
                    r.resultOrPartial().ifPresent(out::add);
                    if (errors.length() > 0) errors.append("; ");
                    errors.append('[').append(i).append("] ").append(r.error().get().message());
                }
            }
            List<E> list = List.copyOf(out);
            return errors.length() == 0 ? DataResult.success(list) : DataResult.error(errors::toString, list);
        });
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> value) {
        List<T> out = new ArrayList<>();
        for (E e : value) {
            DataResult<T> r = elementCodec.encodeStart(ops, e);
            if (r.isError()) return DataResult.error(() -> r.error().get().message());
            out.add(r.result().get());
        }
        return DataResult.success(ops.createList(out));
    }
}
