// Stand-in for the game's CollisionGetter.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB bounds) {
        return () -> new BlockCollisions<>(this, entity, bounds, false, (pos, shape) -> shape);
    }
}
