// Stand-in for the game's VoxelShape.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    /**
     * An empty shape throws NoSuchElementException here, where the game throws
     * UnsupportedOperationException.
     */
    public AABB bounds() { return boxes.stream().reduce(AABB::minmax).orElseThrow(); }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(box -> box.move(dx, dy, dz)).toList()); }
    public VoxelShape move(BlockPos pos) { return move(pos.getX(), pos.getY(), pos.getZ()); }

    /**
     * This emits all twelve edges of every box, even where boxes touch or overlap, while the game
     * traces the edges of the merged shape.
     */
    public void forAllEdges(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (int i = 0; i < 4; i++) {
                consumer.consume(b.minX, ys[i / 2], zs[i % 2], b.maxX, ys[i / 2], zs[i % 2]);
                consumer.consume(xs[i / 2], b.minY, zs[i % 2], xs[i / 2], b.maxY, zs[i % 2]);
                consumer.consume(xs[i / 2], ys[i % 2], b.minZ, xs[i / 2], ys[i % 2], b.maxZ);
            }
        }
    }

    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        Vec3 delta = end.subtract(start);
        BlockHitResult best = null;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            Vec3 hit = box.clip(start, end).orElse(null);
            if (hit != null && (best == null || hit.distanceToSqr(start) < best.getLocation().distanceToSqr(start))) {
                best = new BlockHitResult(hit, face(box, hit, delta), pos, box.contains(start.x, start.y, start.z));
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 hit, Vec3 delta) {
        if (delta.x != 0 && Math.abs(hit.x - (delta.x > 0 ? box.minX : box.maxX)) < 1.0E-7D) {
            return delta.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (delta.y != 0 && Math.abs(hit.y - (delta.y > 0 ? box.minY : box.maxY)) < 1.0E-7D) {
            return delta.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
