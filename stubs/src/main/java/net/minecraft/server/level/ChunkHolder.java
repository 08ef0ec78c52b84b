// Stand-in for the game's ChunkHolder.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.LevelChunk;

public record ChunkHolder(CompletableFuture<ChunkResult<LevelChunk>> getFullChunkFuture) {
}
