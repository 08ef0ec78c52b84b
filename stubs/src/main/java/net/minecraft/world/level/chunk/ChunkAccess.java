// Stand-in for the game's ChunkAccess: a chunk as chunk events hand it on.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public interface ChunkAccess {
    ChunkPos getPos();
}
