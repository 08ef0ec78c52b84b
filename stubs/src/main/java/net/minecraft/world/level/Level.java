// Stand-in for the game's Level: blocks in a map, chunks holding block entities, time, entities; all chunks load.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.LongStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkResult;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkTicketLevelUpdatedEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, List<CompoundTag>> unloaded = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final RandomSource random = RandomSource.create();
    private long gameTime;
    public Level mirror;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public HolderLookup.Provider registryAccess() { return REGISTRIES; }
    public RandomSource getRandom() { return random; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    /**
     * Fixed to the overworld's range for every dimension in this stub; the game reads it from the
     * dimension type, which gives 0 to 255 in the nether and end.
     */
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < -64 || pos.getY() > 319; }

    public boolean mayInteract(Player player, BlockPos pos) { return Math.abs(pos.getX()) < 29_999_984 && Math.abs(pos.getZ()) < 29_999_984; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * True for any chunk not unloaded, even one never loaded; the game counts only loaded chunks.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return !unloaded.containsKey(ChunkPos.pack(chunkX, chunkZ)); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        boolean loads = !chunks.containsKey(key);
        List<CompoundTag> saved = unloaded.remove(key);
        LevelChunk chunk = chunks.computeIfAbsent(key, ignored -> new LevelChunk(new ChunkPos(chunkX, chunkZ), new LinkedHashMap<>()));
        for (CompoundTag tag : saved == null ? List.<CompoundTag>of() : saved) {
            BlockPos pos = BlockPos.of(tag.getLongOr("StandInPos", 0L));
            BlockEntity blockEntity = getBlockState(pos).getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, getBlockState(pos)) : null;
            if (blockEntity != null) {
                blockEntity.loadWithComponents(new ValueInput(tag));
                addBlockEntity(chunk, blockEntity);
            }
        }
        if (saved != null) {
            List.copyOf(states.keySet()).stream().filter(pos -> chunkKey(pos) == key).forEach(pos -> mirrorTo(pos, false));
        }
        // As in the game: the load event, then the ticket level's rise from inaccessible to FULL.
        if (loads && this instanceof ServerLevel server) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
            NeoForge.EVENT_BUS.post(new ChunkTicketLevelUpdatedEvent(server, key, 34, 33,
                    new ChunkHolder(CompletableFuture.completedFuture(new ChunkResult<>(chunk)))));
        }
        return chunk;
    }

    private static long chunkKey(BlockPos pos) { return ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4); }

    public LevelChunk loadChunk(ChunkPos pos) { return getChunk(pos.x(), pos.z()); }

    /**
     * Posts no ChunkEvent.Unload, which the game posts when a chunk unloads.
     */
    public void unloadChunk(ChunkPos pos) {
        List<CompoundTag> saved = new ArrayList<>();
        LevelChunk chunk = chunks.remove(pos.pack());
        for (BlockEntity blockEntity : chunk == null ? List.<BlockEntity>of() : chunk.getBlockEntities().values()) {
            CompoundTag tag = blockEntity.saveWithoutMetadata(registryAccess());
            tag.putLong("StandInPos", blockEntity.getBlockPos().asLong());
            saved.add(tag);
            blockEntity.onChunkUnloaded();
            blockEntity.setRemoved();
        }
        unloaded.put(pos.pack(), saved);
        lightEngine.forgetChunk(pos.pack());
    }

    // Unloads every chunk; the world is then the time, each block (position, index in known) and the chunks' block entities.
    public Object[] saveWorld(List<BlockState> known) {
        List.copyOf(chunks.values()).forEach(chunk -> unloadChunk(chunk.getPos()));
        return new Object[] {gameTime, states.entrySet().stream().filter(entry -> known.contains(entry.getValue()))
                .flatMapToLong(entry -> LongStream.of(entry.getKey().asLong(), known.indexOf(entry.getValue()))).toArray(), new HashMap<>(unloaded)};
    }

    // The saved world comes back; then its chunks load, as the joining player's.
    @SuppressWarnings("unchecked")
    public void restoreWorld(Object[] saved, List<BlockState> known) {
        gameTime = (Long) saved[0];
        long[] blocks = (long[]) saved[1];
        for (int i = 0; i < blocks.length; i += 2) {
            states.put(BlockPos.of(blocks[i]), known.get((int) blocks[i + 1]));
            unloaded.put(chunkKey(BlockPos.of(blocks[i])), new ArrayList<>());
        }
        unloaded.putAll((Map<Long, List<CompoundTag>>) saved[2]);
        List.copyOf(unloaded.keySet()).forEach(key -> getChunk((int) (long) key, (int) (key >> 32)));
    }

    /**
     * movedByPiston is ignored and air always replaces the block; the game leaves the fluid's
     * block and adds flag 64 when moving.
     */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    // Old block entity out, old block's removal hook (server, flag 1), new block entity in (setLevel, onLoad), onPlace (server),
    // light check, flag 2: mirror to the client level, then the neighbours' updateShape unless flag 16.
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old == state) {
            return false;
        }
        pos = pos.immutable();
        Map<BlockPos, BlockEntity> blockEntities = getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities();
        states.put(pos, state);
        boolean blockChanged = !old.is(state.getBlock());
        BlockEntity oldEntity = blockEntities.get(pos);
        if (oldEntity != null && blockChanged) {
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        } else if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        // Flag 1 here only runs the old block's removal hook; the game also calls neighborChanged
        // on the six neighbours.
        if (blockChanged && !clientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) {
            old.affectNeighborsAfterRemoval((ServerLevel) this, pos, false);
        }
        if (getBlockState(pos) == state && !blockEntities.containsKey(pos) && state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) {
                addBlockEntity(getChunk(pos.getX() >> 4, pos.getZ() >> 4), created);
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
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, getBlockState(pos), random);
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    private void addBlockEntity(LevelChunk chunk, BlockEntity blockEntity) {
        chunk.getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { mirrorTo(pos.immutable(), true); }

    /**
     * The game syncs clients by packets; here the block is copied straight into mirror (nothing
     * happens on a client level or with no mirror), a block entity new there gets handleUpdateTag,
     * and an existing one gets onDataPacket only from sendBlockUpdated and only if getUpdatePacket
     * is not null.
     */
    private void mirrorTo(BlockPos pos, boolean dataPacket) {
        if (clientSide || mirror == null) {
            return;
        }
        BlockEntity before = mirror.getBlockEntity(pos);
        if (mirror.getBlockState(pos) != getBlockState(pos)) {
            mirror.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        }
        BlockEntity source = getBlockEntity(pos);
        BlockEntity target = mirror.getBlockEntity(pos);
        if (source != null && target != null && target != before) {
            target.handleUpdateTag(new ValueInput(source.getUpdateTag(registryAccess())));
        } else if (source != null && target != null && dataPacket && source.getUpdatePacket() != null) {
            target.onDataPacket(null, new ValueInput(source.getUpdateTag(registryAccess())));
        }
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public List<BlockEntity> loadedBlockEntities() { return chunks.values().stream().flatMap(chunk -> chunk.getBlockEntities().values().stream()).toList(); }

    public void tickBlockEntities() {
        for (BlockEntity blockEntity : loadedBlockEntities()) {
            if (!blockEntity.isRemoved() && getBlockState(blockEntity.getBlockPos()).getBlock() instanceof EntityBlock block) {
                tick(block, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public void addFreshEntity(Entity entity) { entities.add(entity); }
    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB bounds) {
        return entities.stream().filter(type::isInstance).map(type::cast).filter(entity -> bounds == null || entity.getBoundingBox().intersects(bounds)).toList();
    }
}
