/*
 * A block with default shape and rendering whose only addition is a PixelLightBlockEntity at each
 * placed position.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A pixel light; touching pixels form groups through PixelLightNetworkManager. */
public class PixelLightBlock extends Block implements EntityBlock {
    public PixelLightBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each pixel gets its own block entity.
        return new PixelLightBlockEntity(pos, state);
    }
}
