// Stand-in for the game's Level: block states in a map, block entities held by chunks, game time, entities and
// loaded chunks (every chunk counts as loaded until unloadChunk). A server setBlock with flag 2 mirrors to `mirror`.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    /** Block entity data of unloaded chunks, as saved when they unloaded. */
    private final Map<Long, List<CompoundTag>> unloadedBlockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final RandomSource random = RandomSource.create();
    private long gameTime;
    /** Set by the host on the server level: the client level that server block changes are mirrored to. */
    @Nullable
    public Level mirror;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public RandomSource getRandom() { return random; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() > MAX_Y; }

    /** Inside the world border. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29_999_984 && Math.abs(pos.getZ()) < 29_999_984;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return !unloadedChunks.contains(ChunkPos.pack(chunkX, chunkZ)); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunk, loading it first when it is unloaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        if (!hasChunk(chunkX, chunkZ)) {
            return loadChunk(new ChunkPos(chunkX, chunkZ));
        }
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** Unloads a chunk: its block entities save their data, get onChunkUnloaded and are removed; its light is forgotten. */
    public void unloadChunk(ChunkPos pos) {
        long key = pos.pack();
        if (!hasChunk(pos.x(), pos.z())) {
            return;
        }
        LevelChunk chunk = chunks.remove(key);
        unloadedChunks.add(key);
        List<CompoundTag> saved = new ArrayList<>();
        if (chunk != null) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                CompoundTag tag = blockEntity.saveWithoutMetadata(registryAccess());
                tag.putLong("StandInPos", blockEntity.getBlockPos().asLong());
                saved.add(tag);
                blockEntity.onChunkUnloaded();
                blockEntity.setRemoved();
            }
        }
        unloadedBlockEntities.put(key, saved);
        lightEngine.forgetChunk(pos);
    }

    /** Loads an unloaded chunk: its block entities are created again from their saved data (setLevel, then onLoad). */
    public LevelChunk loadChunk(ChunkPos pos) {
        long key = pos.pack();
        unloadedChunks.remove(key);
        LevelChunk chunk = getChunk(pos.x(), pos.z());
        for (CompoundTag tag : unloadedBlockEntities.getOrDefault(key, List.of())) {
            BlockPos at = BlockPos.of(tag.getLongOr("StandInPos", 0L));
            BlockState state = getBlockState(at);
            BlockEntity blockEntity = state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(at, state) : null;
            if (blockEntity != null) {
                blockEntity.loadWithComponents(new ValueInput(tag));
                addBlockEntity(chunk, blockEntity);
            }
        }
        unloadedBlockEntities.remove(key);
        return chunk;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Sets a block state: the old block entity is removed (preRemoveSideEffects, setRemoved) when the block changes, the
     * new one created through EntityBlock.newBlockEntity (setLevel, onLoad); then the removal hook
     * (affectNeighborsAfterRemoval, server, flag 1) and onPlace (server); flag 2 mirrors to the client level; flag 1
     * notifies the neighbours; without flag 16 the neighbours update their shapes (updateShape).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        LevelChunk chunk = getChunkAt(pos);
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        boolean blockChanged = !old.is(state.getBlock());
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (oldEntity != null && (blockChanged || !state.hasBlockEntity())) {
            chunk.removeBlockEntity(pos);
            oldEntity.setRemoved();
        } else if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        if (blockChanged && !clientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) {
            old.affectNeighborsAfterRemoval((ServerLevel) this, pos, false);
        }
        if (chunk.getBlockEntity(pos) == null && state.getBlock() instanceof EntityBlock entityBlock && getBlockState(pos) == state) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                addBlockEntity(chunk, created);
            }
        }
        if (!clientSide && getBlockState(pos) == state) {
            state.onPlace(this, pos, old, false);
        }
        if (old.getLightEmission() != state.getLightEmission()) {
            lightEngine.checkBlock(pos);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            mirrorTo(pos, false);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            BlockState placed = getBlockState(pos);
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, placed, random);
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, flags & ~(Block.UPDATE_NEIGHBORS | 32), recursionLeft - 1);
                }
            }
        }
        return true;
    }

    private void addBlockEntity(LevelChunk chunk, BlockEntity blockEntity) {
        chunk.setBlockEntity(blockEntity);
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    /** Tells the six neighbours that the block at pos changed (their handleNeighborChanged). */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, changed, null, false);
        }
    }

    /** On the server: hands the client level the block's update data (onDataPacket with the update tag). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        mirrorTo(pos.immutable(), true);
    }

    /**
     * Copies the server block at pos to the mirror: a changed state is set there (flags 1|2|16); a block entity
     * that this created gets the server one's update tag (handleUpdateTag), else with dataPacket an existing one
     * gets it through onDataPacket when the server one has an update packet.
     */
    private void mirrorTo(BlockPos pos, boolean dataPacket) {
        if (clientSide || mirror == null) {
            return;
        }
        BlockState state = getBlockState(pos);
        BlockEntity before = mirror.getBlockEntity(pos);
        if (mirror.getBlockState(pos) != state) {
            mirror.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        }
        BlockEntity source = getBlockEntity(pos);
        BlockEntity target = mirror.getBlockEntity(pos);
        if (source == null || target == null) {
            return;
        }
        if (target != before) {
            target.handleUpdateTag(new ValueInput(source.getUpdateTag(registryAccess())));
        } else if (dataPacket && source.getUpdatePacket() != null) {
            target.onDataPacket(null, new ValueInput(source.getUpdateTag(registryAccess())));
        }
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return hasChunkAt(pos) ? getChunkAt(pos).getBlockEntity(pos) : null;
    }

    /** Every block entity of the loaded chunks. */
    public List<BlockEntity> loadedBlockEntities() {
        List<BlockEntity> loaded = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) {
            loaded.addAll(chunk.getBlockEntities().values());
        }
        return loaded;
    }

    /** Runs every loaded block entity's ticker (from its block's getTicker). */
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : loadedBlockEntities()) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                tick(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        return !entities.contains(entity) && entities.add(entity);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB bounds) {
        return entities.stream().filter(type::isInstance).map(type::cast).filter(entity -> entity.getBoundingBox().intersects(bounds)).toList();
    }

    /** Particles exist only on the client; the client level spawns them. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }
}
