// Stand-in for the game's BlockTintSource: the colour of one tint index of a block state.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    int color(BlockState state);
}
