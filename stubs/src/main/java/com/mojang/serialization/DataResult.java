// Stand-in for DataFixerUpper's DataResult.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public record DataResult<R>(R value, String error) {
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * DataFixerUpper takes a Supplier for the message and can keep a partial result; this keeps
     * neither.
     */
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }
    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }
    public <U> DataResult<U> map(Function<? super R, ? extends U> mapper) { return error == null ? success(mapper.apply(value)) : error(error); }
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public R getOrThrow(Function<String, ? extends RuntimeException> exception) {
        if (error != null) {
            throw exception.apply(error);
        }
        return value;
    }
}
