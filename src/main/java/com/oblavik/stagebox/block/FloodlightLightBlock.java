/*
 * A block with no shape and no rendered model whose only role is to hold a
 * FloodlightLightBlockEntity at its position. Players therefore can neither see it, bump into it
 * nor target it.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.FloodlightLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The invisible helper that carries a floodlight's light into its beam. */
public class FloodlightLightBlock extends Block implements EntityBlock {
    public FloodlightLightBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape gives no outline. Because the default collision shape follows this one,
        // entities also pass straight through the block.
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed helper carries its own block entity.
        return new FloodlightLightBlockEntity(pos, state);
    }
}
