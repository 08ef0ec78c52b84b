// Stand-in for the game's LevelChunk: a loaded 16x16 column of a level, holding its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    @Override
    public ChunkPos getPos() { return pos; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity); }

    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); }
}
