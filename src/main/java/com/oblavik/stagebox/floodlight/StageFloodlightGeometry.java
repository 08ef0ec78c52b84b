/*
 * Computes where a floodlight beam starts, which way it points and where a block stops it. origin
 * gives a point at the block's horizontal centre, 0.625 above its base. direction turns the facing
 * plus yaw and pitch offsets into a unit vector. trace walks the blocks between two points and
 * returns the stopping point, along with whether every block on the way could be checked.
 */
package com.oblavik.stagebox.floodlight;

import com.oblavik.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;

public final class StageFloodlightGeometry {
    public record TraceResult(Vec3 end, boolean complete) {
    }

    public static final double RANGE = 24.0D;
    public static final double SPREAD = Math.tan(Math.toRadians(10.0D));

    private StageFloodlightGeometry() {
    }

    public static Vec3 origin(BlockPos pos) {
        return Vec3.atLowerCornerOf(pos).add(0.5D, 0.625D, 0.5D);
    }

    /**
     * Example: facing south (toYRot 0) with zero offsets gives (0, 0, 1). Positive pitch points
     * upward, and the cosine factor keeps the vector at unit length.
     */
    public static Vec3 direction(Direction facing, StageFloodlightSettings settings) {
        double yaw = Math.toRadians(facing.toYRot() + settings.yawDegrees());
        double pitch = Math.toRadians(settings.pitchDegrees());
        double horizontal = Math.cos(pitch);
        return new Vec3(
            -Math.sin(yaw) * horizontal,
            Math.sin(pitch),
            Math.cos(yaw) * horizontal
        );
    }

    public static TraceResult trace(ServerLevel level, BlockPos floodlightPos, Vec3 start, Vec3 end) {
        // A one-element array, so the lambda can record an incomplete trace.
        boolean[] complete = {true};
        Vec3 traced = BlockGetter.traverseBlocks(start, end, floodlightPos, (source, position) -> {
            // The floodlight's own block never blocks the beam.
            if (position.equals(source)) {
                return null;
            }
            // An unusable position, or one outside build height, ends the beam where the ray
            // enters that block's full cube. If the ray misses the cube, the beam ends at start.
            if (!StageFloodlightLighting.usable(level, position) || level.isOutsideBuildHeight(position)) {
                // An unusable position inside the world means the trace could not be fully evaluated.
                if (!level.isOutsideBuildHeight(position)) {
                    complete[0] = false;
                }
                BlockHitResult border = Shapes.block().clip(start, end, position);
                return border == null ? start : border.getLocation();
            }
            BlockState state = level.getBlockState(position);
            // Light blocks are passed through, so light already placed by beams does not stop the
            // ray.
            if (state.is(StageBox.FLOODLIGHT_LIGHT.get())) {
                return null;
            }
            BlockHitResult hit = state.getCollisionShape(level, position, CollisionContext.empty())
                .clip(start, end, position);
            return hit == null ? null : hit.getLocation();
        }, ignored -> end);
        return new TraceResult(traced, complete[0]);
    }
}
