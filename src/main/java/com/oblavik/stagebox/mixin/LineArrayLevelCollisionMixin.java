/*
 * Builds the level's block collision list from the vanilla block shapes plus whatever
 * LineArrayCollisionIndex.append adds for the same bounds. The vanilla part is wrapped in a
 * lambda, so a fresh BlockCollisions iterator is built every time the result is iterated.
 */
package com.oblavik.stagebox.mixin;

import com.oblavik.stagebox.linearray.LineArrayCollisionIndex;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockCollisions;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(Level.class)
public abstract class LineArrayLevelCollisionMixin implements CollisionGetter {
	@Override
	public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB bounds) {
		Level level = (Level) (Object) this;
		// The identity mapper passes each block's shape through unchanged. Building the iterator
		// inside the lambda lets the iterable be walked more than once.
		Iterable<VoxelShape> vanilla = () -> new BlockCollisions<>(level, entity, bounds, false, (pos, shape) -> shape);
		return LineArrayCollisionIndex.append(level, bounds, vanilla);
	}
}
