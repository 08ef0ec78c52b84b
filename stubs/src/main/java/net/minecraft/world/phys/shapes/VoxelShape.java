// Stand-in for the game's VoxelShape: a shape kept as a plain list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    /** Every edge of every box, as line segments. */
    public void forAllEdges(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    consumer.consume(b.minX, ys[i], zs[j], b.maxX, ys[i], zs[j]);
                    consumer.consume(xs[i], b.minY, zs[j], xs[i], b.maxY, zs[j]);
                    consumer.consume(xs[i], ys[j], b.minZ, xs[i], ys[j], b.maxZ);
                }
            }
        }
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB bounds = boxes.get(0);
        for (AABB box : boxes) {
            bounds = bounds.minmax(box);
        }
        return bounds;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) {
            moved.add(box.move(dx, dy, dz));
        }
        return new VoxelShape(moved);
    }

    public VoxelShape move(BlockPos pos) { return move(pos.getX(), pos.getY(), pos.getZ()); }


    /** The nearest hit of the segment on this shape placed at pos, or null. */
    @Nullable
    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        Vec3 delta = end.subtract(start);
        if (delta.lengthSqr() < 1.0E-14D) {
            return null;
        }
        BlockHitResult best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            if (box.contains(start)) {
                return new BlockHitResult(start, Direction.getApproximateNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
            Vec3 hit = box.clip(start, end).orElse(null);
            if (hit != null && hit.distanceToSqr(start) < bestDistance) {
                bestDistance = hit.distanceToSqr(start);
                best = new BlockHitResult(hit, face(box, hit, delta), pos, false);
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 hit, Vec3 delta) {
        double eps = 1.0E-7D;
        if (delta.x > 0 && Math.abs(hit.x - box.minX) < eps) return Direction.WEST;
        if (delta.x < 0 && Math.abs(hit.x - box.maxX) < eps) return Direction.EAST;
        if (delta.y > 0 && Math.abs(hit.y - box.minY) < eps) return Direction.DOWN;
        if (delta.y < 0 && Math.abs(hit.y - box.maxY) < eps) return Direction.UP;
        if (delta.z > 0 && Math.abs(hit.z - box.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
