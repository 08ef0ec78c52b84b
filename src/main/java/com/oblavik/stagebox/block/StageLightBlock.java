/*
 * Sets up a laser or disco ball block: placement points FACING back at the player along any of six
 * directions, and ACTIVE starts false. Each block gets a StageLightBlockEntity and carries its
 * StageLightType.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.light.StageLightType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A laser or a disco ball; FACING may be any of the six directions. */
public class StageLightBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    /**
     * Starts false in the default state; nothing in this class sets it.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Fixed when the block is constructed and read through getType.
     */
    private final StageLightType type;

    public StageLightBlock(Properties properties, StageLightType type) {
        super(properties);
        this.type = type;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    public StageLightType getType() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The nearest looking direction includes up and down, so a player looking down places it
        // facing UP, and one looking north places it facing SOUTH.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLightBlockEntity(pos, state);
    }
}
