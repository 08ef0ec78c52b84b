/*
 * Tracks which pixel lights touch face to face and keeps one settings value per touching group. On
 * the server, a topology change only sets a dirty flag. The next processPendingTopologyChanges,
 * which findComponent and getLoadedComponents also run before they answer, floods through the
 * loaded pixels to rebuild every component, carries old settings over, and sends changed groups to
 * the dimension. applySettings stores new settings on a group's root and sends them the same way,
 * while on the client applyRemoteGroupState files each received group by position for
 * getClientGroups. Both state maps are keyed weakly by level, and every public method is
 * synchronized on the class.
 */
package com.oblavik.stagebox.pixel;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.network.PixelLightGroupStatePacket;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Groups touching pixel lights into components. On the server the root (the smallest position)
 * keeps the group's settings, which stay with the group as pixels join, leave or load; clients
 * keep the group state they are sent, per position, for the batch renderer.
 */
public final class PixelLightNetworkManager {
    /** Smallest position: lowest y, then z, then x. */
    private static final Comparator<BlockPos> POSITION_ORDER = Comparator.comparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getZ).thenComparingInt(BlockPos::getX);
    /**
     * Weak keys let a level's entry be dropped once nothing else holds that level, even if
     * clearLevel is never called for it.
     */
    private static final Map<Level, ServerState> SERVER_STATES = new WeakHashMap<>();
    private static final Map<Level, Map<BlockPos, ClientGroup>> CLIENT_STATES = new WeakHashMap<>();

    private PixelLightNetworkManager() {
    }

    /** A pixel loaded, was placed or was removed: the server rebuilds its components on the next tick. */
    public static synchronized void markChunkTopologyChanged(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            // The client's state for that pixel is stale; the server sends the new group.
            Map<BlockPos, ClientGroup> client = CLIENT_STATES.get(level);
            if (client != null) {
                client.remove(pos);
            }
            return;
        }
        // Only a flag is set, so many placements within one tick cost a single rebuild; the
        // level's state is created on first use.
        SERVER_STATES.computeIfAbsent(level, key -> new ServerState()).dirty = true;
    }

    public static synchronized void processPendingTopologyChanges(Level level) {
        ServerState state = SERVER_STATES.get(level);
        // The flag is cleared before rebuilding, and a client level never rebuilds.
        if (state != null && state.dirty && !level.isClientSide()) {
            state.dirty = false;
            rebuild(level, state);
        }
    }

    @Nullable
    public static synchronized PixelLightComponent findComponent(Level level, BlockPos pos) {
        // Pending changes are applied first, so the lookup never sees a stale component.
        processPendingTopologyChanges(level);
        ServerState state = SERVER_STATES.get(level);
        return state == null ? null : state.byPos.get(pos);
    }

    public static synchronized List<PixelLightComponent> getLoadedComponents(Level level) {
        processPendingTopologyChanges(level);
        ServerState state = SERVER_STATES.get(level);
        // Returns a copy, so callers can hold it across later rebuilds.
        return state == null ? List.of() : List.copyOf(state.groups.keySet());
    }

    /** Stores the settings on the group's root and, when they changed, sends the group to the dimension. */
    public static synchronized void applySettings(Level level, PixelLightComponent component, PixelLightSettings settings, @Nullable BlockPos controllerPos) {
        // Nothing is stored, synced or sent when the root is not a loaded pixel light or
        // storeGroupState returns false.
        if (level.getBlockEntity(component.rootPos()) instanceof PixelLightBlockEntity root && root.storeGroupState(settings, controllerPos)) {
            root.syncRootState();
            ServerState state = SERVER_STATES.get(level);
            // A component that a rebuild has replaced since the caller fetched it is not added
            // back to groups, though its root still stores the settings.
            if (state != null && state.groups.containsKey(component)) {
                state.groups.put(component, new GroupState(root.getSettings(), root.getSyncControllerPos()));
            }
            sendGroupState(level, component, root.getSettings());
        }
    }

    /** Client: the positions of one group now share these settings, replacing the groups they were in. */
    public static synchronized void applyRemoteGroupState(Level level, List<BlockPos> positions, PixelLightSettings settings) {
        // Every pixel of any older group that overlaps the incoming positions is dropped first, so
        // after a split no pixel is left pointing at a stale group.
        Map<BlockPos, ClientGroup> client = CLIENT_STATES.computeIfAbsent(level, key -> new HashMap<>());
        for (BlockPos pos : positions) {
            ClientGroup previous = client.get(pos);
            if (previous != null) {
                previous.indices().keySet().forEach(client::remove);
            }
        }
        Map<BlockPos, Integer> indices = new HashMap<>();
        // Indices follow list order, which the server sorts root first; positions are copied as
        // immutable so later mutation cannot change the keys.
        for (int index = 0; index < positions.size(); index++) {
            indices.put(positions.get(index).immutable(), index);
        }
        ClientGroup group = new ClientGroup(indices, positions.size(), settings);
        indices.keySet().forEach(pos -> client.put(pos, group));
    }

    /** Client: every pixel with a received state, and its group. */
    public static synchronized Map<BlockPos, ClientGroup> getClientGroups(Level level) {
        Map<BlockPos, ClientGroup> client = CLIENT_STATES.get(level);
        // Returns an immutable copy, so the caller can iterate while packets update the live map.
        return client == null ? Map.of() : Map.copyOf(client);
    }

    public static synchronized void clearLevel(Level level) {
        SERVER_STATES.remove(level);
        CLIENT_STATES.remove(level);
    }

    /**
     * Builds both maps afresh in one pass and keeps the old ones for inheritance. A position is
     * marked as visited by mapping it to null before it is queued, so each pixel is queued only
     * once; the flood fill follows all six faces and never leaves the loaded pixels.
     */
    private static void rebuild(Level level, ServerState state) {
        Map<BlockPos, PixelLightBlockEntity> pixels = new HashMap<>();
        for (PixelLightBlockEntity pixel : PixelLightBlockEntity.getLoadedPixels(level)) {
            pixels.put(pixel.getBlockPos().immutable(), pixel);
        }
        Map<BlockPos, PixelLightComponent> oldByPos = state.byPos;
        Map<PixelLightComponent, GroupState> oldGroups = state.groups;
        state.byPos = new HashMap<>();
        state.groups = new HashMap<>();
        for (BlockPos start : pixels.keySet()) {
            if (state.byPos.containsKey(start)) {
                continue;
            }
            List<BlockPos> positions = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
            state.byPos.put(start, null);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                positions.add(pos);
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.relative(direction);
                    if (pixels.containsKey(next) && !state.byPos.containsKey(next)) {
                        state.byPos.put(next, null);
                        queue.add(next);
                    }
                }
            }
            // Sorting makes the root the first entry: of (2,3,0) and (1,3,0), which share y and z,
            // the root is (1,3,0).
            positions.sort(POSITION_ORDER);
            PixelLightComponent component = new PixelLightComponent(positions.get(0), List.copyOf(positions));
            // Replaces the null visited markers with the finished component.
            positions.forEach(pos -> state.byPos.put(pos, component));
            PixelLightBlockEntity root = pixels.get(component.rootPos());
            // The settings stay with the old group that shares the most pixels with this one.
            GroupState inherited = largestOverlap(component, oldByPos, oldGroups);
            // A group with none of its pixels in an old group keeps whatever its root already
            // holds.
            if (inherited != null && root.storeGroupState(inherited.settings(), inherited.controllerPos())) {
                root.syncRootState();
            }
            state.groups.put(component, new GroupState(root.getSettings(), root.getSyncControllerPos()));
            // Only new components, or those whose settings or controller changed, are sent; a
            // component equals an old one only when both its root and its position list match.
            if (!oldGroups.containsKey(component) || !Objects.equals(oldGroups.get(component), state.groups.get(component))) {
                sendGroupState(level, component, root.getSettings());
            }
        }
    }

    @Nullable
    private static GroupState largestOverlap(PixelLightComponent component, Map<BlockPos, PixelLightComponent> oldByPos, Map<PixelLightComponent, GroupState> oldGroups) {
        // Counts how many of this component's pixels each old component held. Example: merging old
        // groups of 5 and 3 pixels gives counts 5 and 3, so the group of 5 supplies the settings;
        // a tie is settled by the map's iteration order.
        Map<PixelLightComponent, Integer> overlap = new HashMap<>();
        for (BlockPos pos : component.positions()) {
            PixelLightComponent old = oldByPos.get(pos);
            if (old != null) {
                overlap.merge(old, 1, Integer::sum);
            }
        }
        return overlap.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(entry -> oldGroups.get(entry.getKey())).orElse(null);
    }

    private static void sendGroupState(Level level, PixelLightComponent component, PixelLightSettings settings) {
        // Client levels send nothing.
        if (level instanceof ServerLevel serverLevel) {
            StageBoxNetwork.sendToDimension(serverLevel, new PixelLightGroupStatePacket(component.rootPos(), component.positions(), settings));
        }
    }

    private static final class ServerState {
        /**
         * Set by markChunkTopologyChanged and cleared just before each rebuild.
         */
        private boolean dirty;
        /**
         * During a rebuild, a null value marks a position that has been visited but not yet
         * assigned.
         */
        private Map<BlockPos, PixelLightComponent> byPos = new HashMap<>();
        private Map<PixelLightComponent, GroupState> groups = new HashMap<>();
    }

    /**
     * Equality covers both the settings and the controller, and rebuild uses it to decide whether
     * to resend a group.
     */
    private record GroupState(PixelLightSettings settings, @Nullable BlockPos controllerPos) {
    }

    /** A client group: each pixel's index in the group (root first), the size and the settings. */
    public record ClientGroup(Map<BlockPos, Integer> indices, int size, PixelLightSettings settings) {
    }

    /** Touching pixel lights, sorted from the root (the smallest position). */
    public record PixelLightComponent(BlockPos rootPos, List<BlockPos> positions) {
        /**
         * Reads the root's current settings, or the defaults when the root is not a loaded pixel
         * light.
         */
        public PixelLightSettings settings(Level level) {
            return level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root ? root.getSettings() : PixelLightSettings.defaults();
        }

        @Nullable
        public BlockPos controllerPos(Level level) {
            return level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root ? root.getSyncControllerPos() : null;
        }
    }
}
