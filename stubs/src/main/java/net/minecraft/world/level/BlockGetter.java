// Stand-in for the game's BlockGetter: reads block states and block entities, and walks a ray through blocks.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Visits every block the segment from-to passes, in order (3D DDA), until visitor returns non-null;
     * returns that, else onMiss. The positions are one mutable position.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        if (from.equals(to)) {
            return onMiss.apply(context);
        }
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        T result = visitor.apply(context, pos);
        if (result != null) {
            return result;
        }
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tX = deltaX * (stepX > 0 ? 1.0D - (from.x - x) : from.x - x);
        double tY = deltaY * (stepY > 0 ? 1.0D - (from.y - y) : from.y - y);
        double tZ = deltaZ * (stepZ > 0 ? 1.0D - (from.z - z) : from.z - z);
        while (tX <= 1.0D || tY <= 1.0D || tZ <= 1.0D) {
            if (tX < tY && tX < tZ) {
                x += stepX;
                tX += deltaX;
            } else if (tY < tZ) {
                y += stepY;
                tY += deltaY;
            } else {
                z += stepZ;
                tZ += deltaZ;
            }
            result = visitor.apply(context, pos.set(x, y, z));
            if (result != null) {
                return result;
            }
        }
        return onMiss.apply(context);
    }
}
