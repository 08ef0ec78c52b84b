// Stand-in for the game's CollisionGetter: the collision shapes of the blocks in a box.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public interface CollisionGetter extends BlockGetter {
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB bounds) {
        return () -> new BlockCollisions<>(this, entity, bounds, false, (pos, shape) -> shape);
    }
}
