/*
 * A line-array cabinet block whose placed state faces the player and starts at TILT 0. Its outline
 * and collision come from the local collision of the LineArraySpeakerBlockEntity. When no such
 * block entity is found at the position, the shape is a full cube. No block model is drawn.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A line-array cabinet. TILT is the old fixed tilt, read only when a cabinet has no stored
 * transform. The renderer draws the cabinet; its shape follows the block entity's transform.
 */
public class LineArraySpeakerBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Seven steps, 0 to 6 inclusive.
     */
    public static final IntegerProperty TILT = IntegerProperty.create("tilt", 0, 6);

    public LineArraySpeakerBlock(Properties properties) {
        super(properties);
        // A new cabinet faces NORTH with no tilt.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TILT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TILT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces back toward the placer; TILT keeps its default of 0.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is read from the block entity on each call. The full cube covers any moment
        // when the getter has no cabinet entity at this position.
        return level.getBlockEntity(pos) instanceof LineArraySpeakerBlockEntity cabinet
                ? cabinet.getLocalCollision() : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn from a block model here.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each cabinet has its own block entity, which holds the transform the shape reads.
        return new LineArraySpeakerBlockEntity(pos, state);
    }
}
