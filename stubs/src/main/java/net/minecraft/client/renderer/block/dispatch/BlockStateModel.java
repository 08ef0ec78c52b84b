// Stand-in for the game's BlockStateModel: the baked model of a block state, as parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockModelPart> output);

    default void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                              List<BlockModelPart> output) {
        collectParts(random, output);
    }

    default List<BlockModelPart> collectParts(RandomSource random) {
        List<BlockModelPart> parts = new ArrayList<>();
        collectParts(random, parts);
        return parts;
    }
}
