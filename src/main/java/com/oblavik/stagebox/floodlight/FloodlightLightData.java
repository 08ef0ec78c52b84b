/*
 * Stores, per level, the light positions each floodlight source projects, plus reverse indexes for
 * quick lookup. replace is the one write path: it compares a source's old and new sets and updates
 * owners (position to the sources lighting it), chunks (owned positions grouped by packed chunk)
 * and pendingCleanup (positions no source wants any more). A position stays in pendingCleanup only
 * while it has no owner, and reconciled removes it. Only projections and pendingCleanup are saved,
 * and load rebuilds the other maps by replaying replace.
 */
package com.oblavik.stagebox.floodlight;

import com.oblavik.stagebox.device.StageBoxSavedData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class FloodlightLightData extends SavedData {
    /**
     * The codec maps a raw CompoundTag through load and save below.
     */
    private static final SavedDataType<FloodlightLightData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace("stagebox_floodlight_lights"),
        FloodlightLightData::new,
        CompoundTag.CODEC.xmap(FloodlightLightData::load, FloodlightLightData::save),
        null
    );

    /**
     * Source position to the immutable set of positions it lights. An empty set is never stored,
     * because replace removes the entry instead.
     */
    private final Map<BlockPos, Set<BlockPos>> projections = new HashMap<>();
    private final Map<BlockPos, Set<BlockPos>> owners = new HashMap<>();
    /**
     * Keys are ChunkPos.pack of the block x and z shifted right by 4, which are the chunk
     * coordinates.
     */
    private final Map<Long, Set<BlockPos>> chunks = new HashMap<>();
    private final Map<Long, Set<BlockPos>> pendingCleanup = new HashMap<>();

    /**
     * A file in the older location is imported first. Otherwise the storage loads the current file
     * or creates an empty instance.
     */
    public static FloodlightLightData get(ServerLevel level) {
        FloodlightLightData local = StageBoxSavedData.getIfPresent(level, TYPE);
        return local != null ? local : level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns the union of the old and new positions, even when nothing changed. Example: previous
     * {A,B} and desired {B,C} returns {A,B,C}. A loses this source and, if it has no other owner,
     * moves to pendingCleanup. B is unindexed and then indexed again for this source. C gains this
     * source as an owner.
     */
    public Set<BlockPos> replace(BlockPos source, Set<BlockPos> desired) {
        source = source.immutable();
        // Checked before any map changes, so an oversized set leaves the data untouched.
        if (desired.size() > StageFloodlightLighting.MAX_HELPERS) {
            throw new IllegalArgumentException("Too many floodlight sources");
        }
        Set<BlockPos> previous = projections.getOrDefault(source, Set.of());
        Set<BlockPos> changed = new HashSet<>(previous);
        changed.addAll(desired);
        // Set equality ignores order and implementation, so an equal set returns early without
        // marking the data dirty.
        if (previous.equals(desired)) {
            return changed;
        }

        for (BlockPos position : previous) {
            // This cannot be null, because every position in a stored projection was indexed with
            // its source.
            Set<BlockPos> positionOwners = owners.get(position);
            positionOwners.remove(source);
            if (positionOwners.isEmpty()) {
                owners.remove(position);
                long chunk = ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4);
                Set<BlockPos> inChunk = chunks.get(chunk);
                inChunk.remove(position);
                if (inChunk.isEmpty()) {
                    chunks.remove(chunk);
                }
                // A position left with no owner stays listed under its chunk until reconciled is
                // called, so inChunk still reports it.
                pendingCleanup.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(position);
            }
        }

        if (desired.isEmpty()) {
            projections.remove(source);
        } else {
            // Set.copyOf keeps an immutable copy, so later changes to the caller's set cannot put
            // the indexes out of step.
            Set<BlockPos> stored = Set.copyOf(desired);
            projections.put(source, stored);
            for (BlockPos position : stored) {
                long chunk = ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4);
                // A position wanted again is taken off the cleanup list.
                Set<BlockPos> cleanup = pendingCleanup.get(chunk);
                if (cleanup != null) {
                    cleanup.remove(position);
                    if (cleanup.isEmpty()) {
                        pendingCleanup.remove(chunk);
                    }
                }
                owners.computeIfAbsent(position, ignored -> new HashSet<>()).add(source);
                chunks.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(position);
            }
        }
        setDirty();
        return changed;
    }

    /**
     * True while at least one source projects light to the position.
     */
    public boolean desired(BlockPos position) {
        return owners.containsKey(position);
    }

    /**
     * Returns a copy, so callers cannot change the index.
     */
    public Set<BlockPos> ownersAt(BlockPos position) {
        return Set.copyOf(owners.getOrDefault(position, Set.of()));
    }

    /**
     * Returns the stored immutable set as is, or an empty set for an unknown source.
     */
    public Set<BlockPos> projection(BlockPos source) {
        return projections.getOrDefault(source, Set.of());
    }

    public boolean hasSource(BlockPos source) {
        return projections.containsKey(source);
    }

    /**
     * Scans every source, because projections are not indexed by the source's own chunk.
     */
    public Set<BlockPos> sourcesInChunk(long chunk) {
        Set<BlockPos> result = new HashSet<>();
        for (BlockPos source : projections.keySet()) {
            if (ChunkPos.pack(source.getX() >> 4, source.getZ() >> 4) == chunk) {
                result.add(source);
            }
        }
        return result;
    }

    /**
     * Joins positions still owned in the chunk with those awaiting cleanup, in a new set the
     * caller may modify.
     */
    public Set<BlockPos> inChunk(long chunk) {
        Set<BlockPos> result = new HashSet<>(chunks.getOrDefault(chunk, Set.of()));
        result.addAll(pendingCleanup.getOrDefault(chunk, Set.of()));
        return result;
    }

    /**
     * Marks the data dirty only if the position was actually pending, so repeated calls change
     * nothing.
     */
    public void reconciled(BlockPos position) {
        long chunk = ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4);
        Set<BlockPos> cleanup = pendingCleanup.get(chunk);
        if (cleanup != null && cleanup.remove(position)) {
            if (cleanup.isEmpty()) {
                pendingCleanup.remove(chunk);
            }
            setDirty();
        }
    }

    private static FloodlightLightData load(CompoundTag tag) {
        FloodlightLightData data = new FloodlightLightData();
        ListTag entries = tag.getListOrEmpty("Projections");
        for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
            CompoundTag entry = entries.getCompoundOrEmpty(entryIndex);
            BlockPos source = BlockPos.of(entry.getLongOr("Source", 0L));
            Set<BlockPos> desired = new HashSet<>();
            long[] lights = entry.getLongArray("Lights").orElse(new long[0]);
            // Stored lights are filtered again on load. At most MAX_HELPERS are kept, the source
            // itself is dropped, and so is any light more than 60 blocks away (squared distance
            // 3600). The size cap also keeps replace from throwing.
            for (int lightIndex = 0; lightIndex < lights.length
                && desired.size() < StageFloodlightLighting.MAX_HELPERS; lightIndex++) {
                BlockPos light = BlockPos.of(lights[lightIndex]);
                if (!light.equals(source)
                    && light.distSqr(source) <= 3600.0) {
                    desired.add(light);
                }
            }
            // Replaying replace rebuilds owners and chunks from the saved projections.
            data.replace(source, desired);
        }
        // A pending position is restored only if no loaded projection claims it, which keeps the
        // rule that a pending position has no owner.
        for (long packed : tag.getLongArray("PendingCleanup").orElse(new long[0])) {
            BlockPos position = BlockPos.of(packed);
            if (!data.desired(position)) {
                data.pendingCleanup
                    .computeIfAbsent(
                        ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4),
                        ignored -> new HashSet<>()
                    )
                    .add(position);
            }
        }
        return data;
    }

    /**
     * Only projections and pending cleanup are written, because owners and chunks are derived from
     * them on load.
     */
    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : projections.entrySet()) {
            CompoundTag stored = new CompoundTag();
            stored.putLong("Source", entry.getKey().asLong());
            stored.putLongArray("Lights", entry.getValue().stream().mapToLong(BlockPos::asLong).toArray());
            entries.add(stored);
        }
        tag.put("Projections", entries);
        tag.putLongArray("PendingCleanup", pendingCleanup.values().stream()
            .flatMap(Collection::stream)
            .mapToLong(BlockPos::asLong)
            .toArray());
        return tag;
    }
}
