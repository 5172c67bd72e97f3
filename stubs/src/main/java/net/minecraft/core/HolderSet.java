// Stand-in for Minecraft's HolderSet: an ordered list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) {
        this.contents = List.copyOf(contents);
    }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new HolderSet<>(List.copyOf(holders));
    }

    @Override
    public Iterator<Holder<T>> iterator() {
        return contents.iterator();
    }
}
