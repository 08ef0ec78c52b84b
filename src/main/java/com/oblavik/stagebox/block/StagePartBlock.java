/*
 * Base for the second cell of a two-cell block. It stores FACING and finds its main cell by
 * stepping counter-clockwise of FACING. When the cell is removed or replaced, it sets the main
 * cell to air, but only if that cell still holds a block of mainType.
 */
package com.oblavik.stagebox.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A part cell of a multi-cell block; breaking it breaks the main block, a block of mainType. */
abstract class StagePartBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Checked with isInstance, so subclasses of the main block also count.
     */
    private final Class<? extends Block> mainType;

    StagePartBlock(Properties properties, Class<? extends Block> mainType) {
        super(properties);
        this.mainType = mainType;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The second cell of a pair: its main block lies at FACING.getCounterClockWise(). */
    public static BlockPos getMainPos(BlockState state, BlockPos pos) {
        return pos.relative(state.getValue(FACING).getCounterClockWise());
    }

    BlockPos mainPos(BlockState state, BlockPos pos) {
        return getMainPos(state, pos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        BlockPos main = mainPos(state, pos);
        // A state change of the part itself is skipped, and the main cell is left alone if
        // something else now stands there; clearing it runs the main block's own hook, which finds
        // the part already gone.
        if (!level.getBlockState(pos).is(this) && mainType.isInstance(level.getBlockState(main).getBlock())) {
            level.setBlock(main, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
