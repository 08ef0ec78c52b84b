package com.oblavik.stagebox.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A truss corner: one run towards FACING and one towards FACING.getClockWise(). */
public class StageTrussCornerBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final Map<Direction, VoxelShape> SHAPES = StageDecorBlock.shapesByFacing(Shapes.or(
            Block.box(1, 1, 0, 4, 4, 15), Block.box(12, 1, 0, 15, 4, 15),
            Block.box(1, 12, 0, 4, 15, 15), Block.box(12, 12, 0, 15, 15, 15),
            Block.box(1, 1, 1, 16, 4, 4), Block.box(1, 1, 12, 16, 4, 15),
            Block.box(1, 12, 1, 16, 15, 4), Block.box(1, 12, 12, 16, 15, 15)));

    public StageTrussCornerBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }
}
