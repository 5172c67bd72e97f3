// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value or an error message, with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's DataResult, it carries no Lifecycle.
 */
public final class DataResult<R> {
    private final Optional<R> value;
    private final Optional<R> partial;
    private final String message;

    private DataResult(Optional<R> value, Optional<R> partial, String message) {
        this.value = value;
        this.partial = partial;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), Optional.empty(), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message is built at once here, whereas DataFixerUpper keeps the supplier and calls
        // it only when the message is read.
        return new DataResult<>(Optional.empty(), Optional.empty(), message.get());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(Optional.empty(), Optional.ofNullable(partial), message.get());
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return value;
    }

    /** The error, if any. */
    public Optional<Error<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new Error<>(message));
    }

    /** The value, or the partial value after handing the error message to onError. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (message == null) return value;
        onError.accept(message);
        return partial;
    }

    /** The value or else the partial value, without reporting. */
    public Optional<R> resultOrPartial() {
        return message == null ? value : partial;
    }

    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value.get();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(value.map(f), partial.map(f), message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (message == null) return f.apply(value.get());
        if (partial.isEmpty()) return new DataResult<>(Optional.empty(), Optional.empty(), message);
        DataResult<T> next = f.apply(partial.get());
        Optional<T> p = next.resultOrPartial();
        String m = next.message == null ? message : message + "; " + next.message;
        return new DataResult<>(Optional.empty(), p, m);
    }

    public record Error<R>(String message) {}
}
