/*
 * Finds the devices that share a speaker wire network with a breadth-first walk from one cell,
 * then sorts the block entities it meets into a typed snapshot. Only wires and the cells of a
 * speaker carry the walk on; any other block touching a walked cell is only recorded, with part
 * blocks resolved to their main block and pixel lights reported by their component's root
 * position. Separately, it keeps a per-level pending flag. markNetworkLoaded sets it on the server
 * side, and processPendingNetworkChanges clears it and tells each listed device type to reconcile,
 * so several marks before the next process call lead to one reconcile pass.
 */
package com.oblavik.stagebox.speaker;

import com.oblavik.stagebox.block.DjControllerPartBlock;
import com.oblavik.stagebox.block.SpeakerWireBlock;
import com.oblavik.stagebox.block.StageBoxSpeakerBlock;
import com.oblavik.stagebox.block.StageBoxSpeakerPartBlock;
import com.oblavik.stagebox.block.StageLedScreenPartBlock;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.block.entity.GroupSwitchBlockEntity;
import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Walks the speaker wire networks. A network is the wires and speakers (with their parts) joined
 * cell to cell; every device whose block touches a walked cell is on it.
 */
public final class StageBoxSpeakerWireNetwork {
    /** Bounds one walk, so a huge wire field cannot stall a tick. */
    private static final int MAX_WALKED_CELLS = 8192;
    /**
     * Levels with a change that processPendingNetworkChanges has not handled yet. Weak keys let a
     * level that is no longer referenced drop out even without clearLevel, and the synchronized
     * wrapper makes each add, remove and contains atomic.
     */
    private static final Set<Level> PENDING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private StageBoxSpeakerWireNetwork() {
    }

    /** The main block entities of one network, each once, in the order the walk met them. */
    public record ConnectedNetworkSnapshot(
            List<StageBoxSpeakerBlockEntity> speakers,
            List<BlockPos> pixelLightRoots,
            List<SmokeMachineBlockEntity> smokeMachines,
            List<SparkFountainBlockEntity> sparkFountains,
            List<StageLightBlockEntity> stageLights,
            List<StageLedScreenBlockEntity> ledScreens,
            List<TrackingSpotlightBlockEntity> spotlights,
            List<DjControllerBlockEntity> djControllers,
            List<StageFloodlightBlockEntity> floodlights,
            List<GroupSwitchBlockEntity> groupSwitches) {
    }

    /**
     * Starts from the speaker's own level and main cell; a speaker whose getLevel is null yields a
     * snapshot with every list empty.
     */
    public static ConnectedNetworkSnapshot findConnectedNetwork(StageBoxSpeakerBlockEntity speaker) {
        return findConnectedNetwork(speaker.getLevel(), speaker.getBlockPos());
    }

    /** Walks from any cell, a speaker, a wire or a device; the start cell itself counts as walked. */
    public static ConnectedNetworkSnapshot findConnectedNetwork(Level level, BlockPos start) {
        // walked holds the cells that carry the walk on (wires and speaker cells); only these are
        // queued and expanded.
        Set<BlockPos> walked = new HashSet<>();
        // seen holds every neighbour already inspected, so a device that touches several walked
        // cells is visited once.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The LinkedHashSets keep the order in which things were met and hold each device entity
        // and each pixel root only once.
        Set<BlockEntity> devices = new LinkedHashSet<>();
        Set<BlockPos> pixelRoots = new LinkedHashSet<>();
        // With a null level nothing is queued, so the loop below never runs and never touches the
        // level.
        if (level != null) {
            start = start.immutable();
            walked.add(start);
            queue.add(start);
            // The start cell is queued and also visited as a device. Starting on a speaker part
            // therefore pulls in the whole speaker, and starting on a device records it while its
            // neighbours are still walked.
            visitDevice(level, start, level.getBlockState(start), walked, queue, devices, pixelRoots);
        }
        // The limit is checked only before each dequeued cell, so walked can end a few cells over
        // it, and anything still queued is dropped, leaving a partial snapshot.
        while (!queue.isEmpty() && walked.size() < MAX_WALKED_CELLS) {
            BlockPos pos = queue.poll();
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // The seen.add call both tests and marks the cell. The hasChunkAt check means no
                // block state is read from an unloaded chunk, so the network ends at unloaded
                // ground.
                if (walked.contains(next) || !seen.add(next) || !level.hasChunkAt(next)) {
                    continue;
                }
                BlockState state = level.getBlockState(next);
                // A wire joins the walk; anything else is only inspected and does not carry the
                // walk on, unless visitDevice finds a speaker.
                if (state.getBlock() instanceof SpeakerWireBlock) {
                    walked.add(next);
                    queue.add(next);
                } else {
                    visitDevice(level, next, state, walked, queue, devices, pixelRoots);
                }
            }
        }
        // Copied once into a list so each only call filters the same ordered entities by its type.
        List<BlockEntity> all = new ArrayList<>(devices);
        return new ConnectedNetworkSnapshot(
                only(all, StageBoxSpeakerBlockEntity.class), new ArrayList<>(pixelRoots),
                only(all, SmokeMachineBlockEntity.class), only(all, SparkFountainBlockEntity.class),
                only(all, StageLightBlockEntity.class), only(all, StageLedScreenBlockEntity.class),
                only(all, TrackingSpotlightBlockEntity.class), only(all, DjControllerBlockEntity.class),
                only(all, StageFloodlightBlockEntity.class), only(all, GroupSwitchBlockEntity.class));
    }

    /**
     * Records the device whose block is at pos, parts resolved to their main block. A speaker's
     * four cells join the walk.
     */
    private static void visitDevice(Level level, BlockPos pos, BlockState state, Set<BlockPos> walked,
            ArrayDeque<BlockPos> queue, Set<BlockEntity> devices, Set<BlockPos> pixelRoots) {
        Block block = state.getBlock();
        // Each part block reports its main block's position; the main cell holds the block entity
        // and the state that the checks below read.
        BlockPos main = block instanceof StageBoxSpeakerPartBlock ? StageBoxSpeakerPartBlock.getMainPos(state, pos)
                : block instanceof DjControllerPartBlock ? DjControllerPartBlock.getMainPos(state, pos)
                : block instanceof StageLedScreenPartBlock ? StageLedScreenPartBlock.getMainPos(state, pos)
                : pos;
        // This is a reference comparison: for a non-part block main is the very pos object, so the
        // state already read is reused; otherwise the main cell is read again.
        BlockState mainState = main == pos ? state : level.getBlockState(main);
        if (mainState.getBlock() instanceof StageBoxSpeakerBlock) {
            // Copied so the main cell can be appended. All of the speaker's cells then join the
            // walk, so a wire touching any face of the speaker continues the network.
            List<BlockPos> cells = new ArrayList<>(StageBoxSpeakerBlock.partPositions(main, mainState.getValue(StageBoxSpeakerBlock.FACING)));
            cells.add(main);
            for (BlockPos cell : cells) {
                // walked.add returns false for a cell already walked, so a speaker met from
                // several wires is queued only once.
                if (walked.add(cell.immutable())) {
                    queue.add(cell.immutable());
                }
            }
        }
        BlockEntity entity = level.getBlockEntity(main);
        // Pixel lights are counted per component: only its root position is kept, so several
        // lights of one component touching the network count once. A pixel light for which no
        // component is found is not recorded.
        if (entity instanceof PixelLightBlockEntity) {
            PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, main);
            if (component != null) {
                pixelRoots.add(component.rootPos());
            }
        } else if (entity != null) {
            // Every other block entity is kept here; a type that has no list in the snapshot is
            // later dropped by the only filters.
            devices.add(entity);
        }
    }

    /**
     * Keeps the entities whose runtime class is type or a subclass of it, in their original order.
     */
    private static <T> List<T> only(List<BlockEntity> entities, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (BlockEntity entity : entities) {
            if (type.isInstance(entity)) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    /**
     * Notes that a network of the level changed (a wire placed or removed, a device loaded); the
     * next processPendingNetworkChanges reconciles every synced device.
     */
    public static void markNetworkLoaded(Level level, BlockPos pos) {
        // Client levels are ignored. Only the level is recorded, not pos, so the next pass
        // reconciles every synced device of the level, not just those near pos.
        if (level != null && !level.isClientSide()) {
            PENDING.add(level);
        }
    }

    public static void processPendingNetworkChanges(Level level) {
        // remove both tests the flag and clears it in one call, so a second call in a row returns
        // here until the level is marked again.
        if (level == null || !PENDING.remove(level)) {
            return;
        }
        // Each device type is told in this fixed order and receives only the level.
        SmokeMachineBlockEntity.handleNetworkChanged(level);
        SparkFountainBlockEntity.handleNetworkChanged(level);
        PixelLightBlockEntity.handleNetworkChanged(level);
        StageLightBlockEntity.handleNetworkChanged(level);
        StageLedScreenBlockEntity.handleNetworkChanged(level);
        TrackingSpotlightBlockEntity.handleNetworkChanged(level);
        DjControllerBlockEntity.handleNetworkChanged(level);
        StageFloodlightBlockEntity.handleNetworkChanged(level);
    }

    /**
     * Drops the level's pending flag, so a later processPendingNetworkChanges for it does nothing
     * until it is marked again.
     */
    public static void clearLevel(Level level) {
        PENDING.remove(level);
    }
}
