// Stand-in for the game's ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public record ServerChunkCache(ServerLevel level) {
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null; }
    public LevelLightEngine getLightEngine() { return level.getLightEngine(); }
}
