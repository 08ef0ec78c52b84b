/*
 * Server-side work queue that keeps floodlight helper light blocks in step with each floodlight's
 * beam. Chunk loads, source loads and queue calls add positions to a per-level pending set.
 * processPending first hands deferred chunk holders to their futures, then drains up to 16
 * positions. A floodlight is rebuilt by tracing rays, and a recorded source with no floodlight has
 * its projection emptied. Any other position is reconciled, placing or removing a helper block as
 * FloodlightLightData's desired check says. All queue state lives in weak per-level maps that
 * clearLevel drops.
 */
package com.oblavik.stagebox.floodlight;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageFloodlightBlock;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.block.entity.FloodlightLightBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.light.StageBoxEmitterLighting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/// Rebuilds the world-visible projection of a floodlight on the server.
///
/// The beam is approximated by a bounded number of invisible helper light blocks placed along sampled
/// rays. Targets must be air or an existing helper light; any other block is left untouched.
public final class StageFloodlightLighting {
    private StageFloodlightLighting() {}

    /**
     * Cap on one floodlight's desired helper set, checked in addPosition and again before a ray's
     * end point is added in rebuild.
     */
    public static final int MAX_HELPERS = 48;
    /**
     * Each processPending call takes at most this many positions; the rest wait for later calls.
     */
    private static final int MAX_JOBS_PER_TICK = 16;
    /**
     * Insertion-ordered per level so processPending takes the oldest position first; weak keys let
     * an otherwise unreferenced level drop its entry.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PENDING = new WeakHashMap<>();
    /**
     * Loaded floodlight positions grouped by packed chunk key, filled by onSourceLoad and pruned
     * by onSourceUnload.
     */
    private static final Map<ServerLevel, Map<Long, Set<BlockPos>>> LOADED_SOURCES = new WeakHashMap<>();
    /**
     * Keyed by packed chunk position, so queuing the same chunk twice before a pass keeps only the
     * latest holder.
     */
    private static final Map<ServerLevel, Map<Long, ChunkHolder>> PENDING_ACCESSIBLE_CHUNKS = new WeakHashMap<>();

    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        // Requeue floodlights, helper lights and recorded sources of this chunk, plus loaded sources nearby.
        for (var entity : chunk.getBlockEntities().values()) {
            if (entity instanceof StageFloodlightBlockEntity || entity instanceof FloodlightLightBlockEntity) {
                queue(level, entity.getBlockPos());
            }
        }

        FloodlightLightData data = FloodlightLightData.get(level);
        for (BlockPos pos : data.inChunk(chunk.getPos().pack())) {
            queue(level, pos);
        }
        for (BlockPos source : data.sourcesInChunk(chunk.getPos().pack())) {
            queue(level, source);
        }
        // A beam entering this chunk may start up to four chunks away in x or z, so those loaded
        // sources are retraced now that their path may be available.
        queueNearbySources(level, chunk.getPos().x(), chunk.getPos().z());
    }

    /// Defers a chunk holder until the next processing pass; once its full chunk is ready, the floodlights
    /// and emitters in it are requeued.
    public static void queueChunkAccessibility(ServerLevel level, long chunkPos, ChunkHolder holder) {
        PENDING_ACCESSIBLE_CHUNKS.computeIfAbsent(level, ignored -> new LinkedHashMap<>()).put(chunkPos, holder);
    }

    private static void processChunkAccessibility(ServerLevel level) {
        // The whole map is removed first, so holders queued while this pass runs wait for the next
        // pass.
        var pending = PENDING_ACCESSIBLE_CHUNKS.remove(level);
        if (pending == null) return;
        for (var holder : pending.values()) {
            // The future may complete off the server thread, so the work is posted back to the
            // server with execute.
            holder.getFullChunkFuture().thenAccept(result -> result.ifSuccess(chunk -> level.getServer().execute(() -> {
                // Skips the chunk if, by the time the task runs, the loaded chunk at that position
                // is no longer this exact object.
                if (level.getChunkSource().getChunkNow(chunk.getPos().x(), chunk.getPos().z()) != chunk) return;
                onChunkLoad(level, chunk);
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    if (entity instanceof StageBoxSpeakerBlockEntity
                            || entity instanceof DjControllerBlockEntity) {
                        StageBoxEmitterLighting.queue(level, entity.getBlockPos());
                    }
                }
            })));
        }
    }

    /**
     * Drops only in-memory queue state; placed blocks and FloodlightLightData are left as they
     * are.
     */
    public static void clearLevel(ServerLevel level) {
        PENDING.remove(level);
        LOADED_SOURCES.remove(level);
        PENDING_ACCESSIBLE_CHUNKS.remove(level);
    }
    private static void queueNearbySources(ServerLevel level, int chunkX, int chunkZ) {
        Map<Long, Set<BlockPos>> sources = LOADED_SOURCES.get(level);
        if (sources == null) return;
        // Scans a 9 by 9 square of chunks, 81 lookups; for chunk (10, -3) that is x 6..14 and z
        // -7..1.
        for (int x = chunkX - 4; x <= chunkX + 4; x++) {
            for (int z = chunkZ - 4; z <= chunkZ + 4; z++) {
                for (BlockPos source : sources.getOrDefault(ChunkPos.pack(x, z), Set.of())) {
                    queue(level, source);
                }
            }
        }
    }

    public static void onSourceLoad(ServerLevel level, StageFloodlightBlockEntity light) {
        BlockPos source = light.getBlockPos();
        // The position is stored as an immutable copy under its chunk key, where the shift by 4
        // turns block into chunk coordinates.
        LOADED_SOURCES.computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(ChunkPos.pack(source.getX() >> 4, source.getZ() >> 4), ignored -> new HashSet<>())
                .add(source.immutable());
        // Requeue the recorded helpers so they get reconciled with the rebuilt beam.
        for (BlockPos projected : FloodlightLightData.get(level).projection(source)) queue(level, projected);
        queue(level, source);
    }

    /**
     * Removes the source from the queue and prunes emptied chunk and level entries; its helper
     * blocks and recorded projection are not touched.
     */
    public static void onSourceUnload(ServerLevel level, BlockPos source) {
        Set<BlockPos> pending = PENDING.get(level);
        if (pending != null) pending.remove(source);
        Map<Long, Set<BlockPos>> byChunk = LOADED_SOURCES.get(level);
        if (byChunk == null) return;
        long key = ChunkPos.pack(source.getX() >> 4, source.getZ() >> 4);
        Set<BlockPos> chunkSources = byChunk.get(key);
        if (chunkSources != null) {
            chunkSources.remove(source);
            if (chunkSources.isEmpty()) byChunk.remove(key);
        }
        if (byChunk.isEmpty()) LOADED_SOURCES.remove(level);
    }



    /// Queues a position for a later processing pass; non-server levels are ignored.
    public static void queue(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            // The immutable copy keeps a mutable position the caller later changes from altering
            // the queued key.
            PENDING.computeIfAbsent(server, ignored -> new LinkedHashSet<>()).add(pos.immutable());
        }
    }

    /// Only positions in chunks that are already loaded count; this never forces a chunk load.
    static boolean usable(ServerLevel level, BlockPos pos) {
        // getChunkNow returns null for a chunk that is not loaded, which makes the position
        // unusable.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }


    public static void processPending(ServerLevel level) {
        processChunkAccessibility(level);
        Set<BlockPos> pending = PENDING.get(level);
        if (pending == null) return;
        for (int processed = 0; processed < MAX_JOBS_PER_TICK && !pending.isEmpty(); processed++) {
            // A fresh iterator each time yields the oldest entry; removing it before processing
            // lets the same position be queued again during the pass.
            var iterator = pending.iterator();
            BlockPos pos = iterator.next();
            iterator.remove();
            // Positions in unloaded chunks are dropped, not kept; onChunkLoad requeues them when
            // their chunk loads.
            if (!usable(level, pos)) continue;
            if (level.getBlockEntity(pos) instanceof StageFloodlightBlockEntity light) {
                rebuild(level, light);
            } else {
                FloodlightLightData data = FloodlightLightData.get(level);
                if (data.hasSource(pos)) {
                    // A source is recorded but no floodlight stands there any more, so its
                    // projection is emptied and the old helper positions are queued for later
                    // reconciliation.
                    for (BlockPos projected : data.replace(pos, Set.of())) queue(level, projected);
                } else {
                    reconcile(level, pos, data);
                }
            }
        }
        // An emptied set is removed so the map keeps no entry for an idle level.
        if (pending.isEmpty()) PENDING.remove(level);
    }


    /**
     * Unlike the queued path, helpers of the removed source are reconciled at once, and any
     * pending rebuild of the source is cancelled.
     */
    public static void remove(Level level, BlockPos source) {
        if (level instanceof ServerLevel server) {
            FloodlightLightData data = FloodlightLightData.get(server);
            for (BlockPos pos : data.replace(source, Set.of())) reconcile(server, pos, data);
            Set<BlockPos> pending = PENDING.get(server);
            if (pending != null) pending.remove(source);
        }
    }

    private static void rebuild(ServerLevel level, StageFloodlightBlockEntity light) {
        Set<BlockPos> desired = new LinkedHashSet<>();
        BlockPos source = light.getBlockPos();
        FloodlightLightData data = FloodlightLightData.get(level);
        // Relights the source block itself, for example after it is switched on or off.
        level.getChunkSource().getLightEngine().checkBlock(source);
        // An inactive floodlight leaves the desired set empty, which clears all its helpers in the
        // final replace.
        if (light.getSettings().active()) {
            var tier = ((StageFloodlightBlock) light.getBlockState().getBlock()).tier();
            Vec3 origin = StageFloodlightGeometry.origin(source);
            Vec3 center = StageFloodlightGeometry.direction(light.getBlockState().getValue(StageFloodlightBlock.FACING), light.getSettings());
            // Builds a basis perpendicular to the beam; a beam with |y| above 0.95 is nearly
            // parallel to the y axis, so the x axis is used for the cross product instead.
            Vec3 side = center.cross(Math.abs(center.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
            Vec3 up = side.cross(center).normalize();
            // STANDARD uses the center ray plus 6 rays at 0, 60 … 300 degrees on the full-spread
            // ring; other tiers use the center plus 8 rays at 0, 45 … 315 degrees, then rays 9 to
            // 12 at 0, 90, 180 and 270 degrees on a half-spread ring.
            int rays = tier == StageFloodlightBlock.Tier.STANDARD ? 7 : 13;
            // side and up are unit vectors perpendicular to center, so an offset of length
            // tan(spreadDegrees) tilts the ray exactly spreadDegrees away from center.
            double spread = Math.tan(Math.toRadians(tier.spreadDegrees));
            for (int ray = 0; ray < rays; ray++) {
                double angle = tier == StageFloodlightBlock.Tier.STANDARD
                        ? (ray - 1) * Math.PI / 3.0
                        : (ray < 9 ? ray - 1 : ray - 9) * Math.PI / (ray < 9 ? 4.0 : 2.0);
                double raySpread = ray >= 9 ? spread * 0.5 : spread;
                Vec3 direction = ray == 0 ? center : center.add(side.scale(Math.cos(angle) * raySpread))
                        .add(up.scale(Math.sin(angle) * raySpread)).normalize();
                var trace = StageFloodlightGeometry.trace(level, source, origin, origin.add(direction.scale(tier.range)));
                // If any ray's trace is not complete, the whole rebuild stops without replacing
                // the projection, so the previous helpers stay as recorded.
                if (!trace.complete()) return;
                Vec3 stop = trace.end();
                // Pulls the end back 0.25 so the helper sits just before the stop point; a stop 10
                // blocks away gives reach 9.75 and helpers near 7.31, 8.78 and 9.75.
                double reach = Math.max(0, origin.distanceTo(stop) - 0.25);
                // Long beams get two extra helpers along the way.
                if (reach >= 8.0) {
                    addPosition(level, source, origin.add(direction.scale(reach * 0.75)), desired);
                    addPosition(level, source, origin.add(direction.scale(reach * 0.9)), desired);
                }
                // Rays shorter than one block add no end helper.
                if (reach >= 1.0 && desired.size() < MAX_HELPERS) addPosition(level, source, origin.add(direction.scale(reach)), desired);
            }
        }

        // Reconcile every position returned for the replaced projection.
        for (BlockPos pos : data.replace(source, desired)) reconcile(level, pos, data);
    }

    /**
     * The set absorbs duplicates when several rays land in the same block; the source block,
     * positions outside build height and unloaded chunks are rejected.
     */
    private static void addPosition(ServerLevel level, BlockPos source, Vec3 position, Set<BlockPos> positions) {
        if (positions.size() >= MAX_HELPERS) return;
        // containing floors each coordinate to pick the block holding the point.
        BlockPos pos = BlockPos.containing(position);
        if (pos.equals(source) || level.isOutsideBuildHeight(pos) || !usable(level, pos)) return;
        BlockState state = level.getBlockState(pos);
        // Only air or an existing helper light may hold a helper.
        if (state.isAir() || state.is(StageBox.FLOODLIGHT_LIGHT.get())) positions.add(pos);
    }

    /**
     * A helper is placed only into air, so any other block found there is never overwritten, and
     * only an existing helper is removed; unloaded positions return early and are handled again
     * when onChunkLoad requeues them.
     */
    private static void reconcile(ServerLevel level, BlockPos pos, FloodlightLightData data) {
        if (!usable(level, pos) || level.isOutsideBuildHeight(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (data.desired(pos)) {
            if (state.isAir()) level.setBlock(pos, StageBox.FLOODLIGHT_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        } else if (state.is(StageBox.FLOODLIGHT_LIGHT.get())) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The light check runs even when no block changed, and the position is then reported to
        // data as reconciled.
        level.getChunkSource().getLightEngine().checkBlock(pos);
        data.reconciled(pos);
    }
}
