// Stand-in for the game's ChunkResult: a loaded chunk as a chunk future completes with it.
package net.minecraft.server.level;

import java.util.function.Consumer;

public record ChunkResult<T>(T value) {
    public static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>(value);
    }

    public ChunkResult<T> ifSuccess(Consumer<T> action) {
        action.accept(value);
        return this;
    }
}
