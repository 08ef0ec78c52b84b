// Stand-in for the game's ChunkResult.
package net.minecraft.server.level;

import java.util.function.Consumer;

public record ChunkResult<T>(T value) {
    public ChunkResult<T> ifSuccess(Consumer<T> action) {
        action.accept(value);
        return this;
    }
}
