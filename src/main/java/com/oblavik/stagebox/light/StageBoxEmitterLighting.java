package com.oblavik.stagebox.light;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Rechecks the block light of light-emitting StageBox blocks (speakers, DJ controllers) whose
 * chunk was just loaded, a bounded number a tick.
 */
public final class StageBoxEmitterLighting {
    private static final int MAX_CHECKS_PER_TICK = 64;
    private static final Map<Level, Set<BlockPos>> PENDING = new WeakHashMap<>();

    private StageBoxEmitterLighting() {
    }

    public static void queue(Level level, BlockPos pos) {
        if (!level.isClientSide()) {
            PENDING.computeIfAbsent(level, ignored -> new LinkedHashSet<>()).add(pos.immutable());
        }
    }

    /** Oldest first; positions whose chunk is no longer loaded are dropped. */
    public static void process(ServerLevel level) {
        Set<BlockPos> pending = PENDING.get(level);
        if (pending == null) {
            return;
        }
        Iterator<BlockPos> iterator = pending.iterator();
        for (int checked = 0; checked < MAX_CHECKS_PER_TICK && iterator.hasNext(); checked++) {
            BlockPos pos = iterator.next();
            iterator.remove();
            if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null) {
                level.getChunkSource().getLightEngine().checkBlock(pos);
            }
        }
        if (pending.isEmpty()) {
            PENDING.remove(level);
        }
    }

    public static void clear(Level level) {
        PENDING.remove(level);
    }
}
