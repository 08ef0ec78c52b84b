/*
 * Wraps a block state model so that each speaker wire state draws arms from its central core out
 * to the sides it connects to. In the level-aware collectParts, the wrapped parts are gathered
 * first, one face quad per direction is picked from them, and then the squeeze helpers remap that
 * face set into one box per connected side. All arm quads go into a single extra part, appended
 * after the wrapped parts. The no-level overload adds no arms.
 */
package com.oblavik.stagebox.client.model;

import com.oblavik.stagebox.block.SpeakerWireBlock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Wraps the model of a speaker wire state and adds an arm from the core to each connected side.
 * Each arm face is the wrapped model's face of the same direction, squeezed onto the arm's box,
 * so it keeps that face's sprite, tint and normals.
 */
public final class SpeakerWireBakedModel implements BlockStateModel {
    /**
     * The core spans 6/16 to 10/16 on every axis, and each arm runs from a core face to the block
     * edge.
     */
    private static final float CORE_MIN = 6.0F / 16.0F, CORE_MAX = 10.0F / 16.0F;

    private final BlockStateModel wrapped;

    public SpeakerWireBakedModel(BlockStateModel wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Without a level there are no connection states to read, so this overload yields only the
     * wrapped model.
     */
    @Override
    public void collectParts(RandomSource random, List<BlockModelPart> parts) {
        wrapped.collectParts(random, parts);
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockModelPart> parts) {
        // Recording the start index keeps the scan below to the parts added by this call, not to
        // parts already in the caller's list.
        int first = parts.size();
        wrapped.collectParts(level, pos, state, random, parts);
        // If the wrapped model produced nothing, there are no faces to copy, so no arm part is
        // added.
        if (!(state.getBlock() instanceof SpeakerWireBlock) || parts.size() == first) {
            return;
        }
        Map<Direction, BakedQuad> faces = new EnumMap<>(Direction.class);
        for (BlockModelPart part : parts.subList(first, parts.size())) {
            for (Direction side : Direction.values()) {
                for (BakedQuad quad : part.getQuads(side)) {
                    // Only the first quad found for each direction is kept, and culled lists are
                    // scanned before unculled ones. If the wrapped model has no face for a
                    // direction, every arm lacks that face.
                    faces.putIfAbsent(quad.direction(), quad);
                }
            }
            for (BakedQuad quad : part.getQuads(null)) {
                faces.putIfAbsent(quad.direction(), quad);
            }
        }
        List<BakedQuad> arms = new ArrayList<>();
        for (Direction side : Direction.values()) {
            if (state.getValue(SpeakerWireBlock.PROPERTY_BY_DIRECTION.get(side))) {
                float[] min = {CORE_MIN, CORE_MIN, CORE_MIN};
                float[] max = {CORE_MAX, CORE_MAX, CORE_MAX};
                // The X, Y and Z axis ordinals are 0, 1 and 2, which match the min and max array
                // indices.
                int axis = side.getAxis().ordinal();
                if (side.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
                    // For example, EAST gives x from 10/16 to 1, with y and z both from 6/16 to
                    // 10/16.
                    max[axis] = 1.0F;
                    min[axis] = CORE_MAX;
                } else {
                    min[axis] = 0.0F;
                    max[axis] = CORE_MIN;
                }
                // Every kept face is squeezed into this arm's box, so each arm is a full box built
                // from the wrapped faces.
                for (BakedQuad face : faces.values()) {
                    arms.add(squeeze(face, min, max));
                }
            }
        }
        parts.add(new ArmPart(arms));
    }

    private static BakedQuad squeeze(BakedQuad face, float[] min, float[] max) {
        return new BakedQuad(
                squeeze(face.position0(), min, max), squeeze(face.position1(), min, max),
                squeeze(face.position2(), min, max), squeeze(face.position3(), min, max),
                face.packedUV0(), face.packedUV1(), face.packedUV2(), face.packedUV3(),
                face.direction(), face.materialInfo(), face.bakedNormals(), face.bakedColors());
    }

    private static Vector3f squeeze(Vector3fc position, float[] min, float[] max) {
        // A coordinate is mapped linearly from 0..1 into min..max per axis. For the EAST arm, x =
        // 0.5 becomes 0.625 + 0.5 × 0.375 = 0.8125. UVs stay the same, so the whole sprite region
        // is shrunk onto the arm face.
        return new Vector3f(min[0] + position.x() * (max[0] - min[0]), min[1] + position.y() * (max[1] - min[1]),
                min[2] + position.z() * (max[2] - min[2]));
    }

    /** The arms, drawn unculled. */
    private record ArmPart(List<BakedQuad> quads) implements BlockModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            // Every quad sits in the unculled list, so a solid neighbour never hides an arm face.
            return side == null ? quads : List.of();
        }
    }
}
