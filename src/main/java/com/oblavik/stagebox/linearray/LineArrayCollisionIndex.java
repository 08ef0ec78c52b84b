package com.oblavik.stagebox.linearray;

import com.google.common.collect.Iterables;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The loaded line-array cabinets of each level. A turned or moved cabinet reaches past its own
 * cell, where the level's block collision would not look, so entity collision asks this index.
 */
public final class LineArrayCollisionIndex {
    private static final Map<Level, Set<LineArraySpeakerBlockEntity>> CABINETS = new WeakHashMap<>();

    private LineArrayCollisionIndex() {
    }

    public static synchronized void add(LineArraySpeakerBlockEntity cabinet) {
        if (cabinet.getLevel() != null) {
            CABINETS.computeIfAbsent(cabinet.getLevel(), ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(cabinet);
        }
    }

    public static synchronized void remove(LineArraySpeakerBlockEntity cabinet) {
        CABINETS.values().removeIf(cabinets -> cabinets.remove(cabinet) && cabinets.isEmpty());
    }

    /** The vanilla shapes followed by the world collision of every cabinet that meets the bounds. */
    public static Iterable<VoxelShape> append(Level level, AABB bounds, Iterable<VoxelShape> vanilla) {
        List<VoxelShape> cabinets = new ArrayList<>();
        synchronized (LineArrayCollisionIndex.class) {
            for (LineArraySpeakerBlockEntity cabinet : CABINETS.getOrDefault(level, Set.of())) {
                VoxelShape shape = cabinet.getWorldCollision();
                if (!cabinet.isRemoved() && shape.toAabbs().stream().anyMatch(box -> box.intersects(bounds))) {
                    cabinets.add(shape);
                }
            }
        }
        return cabinets.isEmpty() ? vanilla : Iterables.concat(vanilla, cabinets);
    }
}
