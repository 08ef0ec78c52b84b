// Stand-in for the game's BlockCollisions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockCollisions<T> implements Iterator<T> {
    private final Iterator<T> results;

    /**
     * onlySuffocatingBlocks is ignored and all hits are gathered at construction; the game's
     * iterator honours the flag and finds them lazily.
     */
    public BlockCollisions(CollisionGetter level, Entity entity, AABB box, boolean onlySuffocatingBlocks,
            BiFunction<BlockPos.MutableBlockPos, VoxelShape, T> resultProvider) {
        List<T> found = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX) - 1; x <= Mth.floor(box.maxX) + 1; x++) {
            for (int y = Mth.floor(box.minY) - 1; y <= Mth.floor(box.maxY) + 1; y++) {
                for (int z = Mth.floor(box.minZ) - 1; z <= Mth.floor(box.maxZ) + 1; z++) {
                    VoxelShape shape = level.getBlockState(pos.set(x, y, z)).getCollisionShape(level, pos, CollisionContext.of(entity)).move(pos);
                    if (shape.toAabbs().stream().anyMatch(box::intersects)) {
                        found.add(resultProvider.apply(pos, shape));
                    }
                }
            }
        }
        this.results = found.iterator();
    }

    @Override
    public boolean hasNext() { return results.hasNext(); }

    @Override
    public T next() { return results.next(); }
}
