// Stand-in for the game's BlockGetter.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Visits the start cell even when from equals to, where the game returns onMiss without
     * visiting any cell.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        double[] start = {from.x, from.y, from.z}, delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = Mth.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            span[axis] = step[axis] == 0 ? Double.MAX_VALUE : step[axis] / delta[axis];
            next[axis] = span[axis] * (step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis]);
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(cell[0], cell[1], cell[2]);
        T result = visitor.apply(context, pos);
        while (result == null && Math.min(next[0], Math.min(next[1], next[2])) <= 1.0D) {
            int axis = next[0] < next[1] && next[0] < next[2] ? 0 : next[1] < next[2] ? 1 : 2;
            cell[axis] += step[axis];
            next[axis] += span[axis];
            result = visitor.apply(context, pos.set(cell[0], cell[1], cell[2]));
        }
        return result != null ? result : onMiss.apply(context);
    }
}
