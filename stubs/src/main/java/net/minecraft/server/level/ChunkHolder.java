// Stand-in for the game's ChunkHolder: a chunk position and the future of its full chunk.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final ChunkPos pos;
    private final CompletableFuture<ChunkResult<LevelChunk>> fullChunkFuture = new CompletableFuture<>();

    public ChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    public CompletableFuture<ChunkResult<LevelChunk>> getFullChunkFuture() { return fullChunkFuture; }

    /** The chunk reached full status. */
    public void complete(LevelChunk chunk) {
        fullChunkFuture.complete(ChunkResult.of(chunk));
    }
}
