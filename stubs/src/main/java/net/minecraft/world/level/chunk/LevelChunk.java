// Stand-in for the game's LevelChunk: a loaded chunk holding its block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record LevelChunk(ChunkPos getPos, Map<BlockPos, BlockEntity> getBlockEntities) implements ChunkAccess {
}
