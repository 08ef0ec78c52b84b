/*
 * Fills the second cell of the DJ desk. It gives StagePartBlock DjControllerBlock as the expected
 * main block type. It copies the main cell's 10-pixel collision slab and draws no model of its
 * own.
 */
package com.oblavik.stagebox.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The second cell of a DJ controller; its main block lies at FACING.getCounterClockWise(). */
public class DjControllerPartBlock extends StagePartBlock {
    public DjControllerPartBlock(Properties properties) {
        super(properties, DjControllerBlock.class);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses the same slab as the main cell so the desk's two halves line up.
        return DjControllerBlock.CELL_SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
