/*
 * Fills the three non-main cells of the 2x2 speaker. The RIGHT and UPPER flags, together with the
 * inherited FACING, let getMainPos find the main block by undoing the offsets that
 * StageBoxSpeakerBlock.setPlacedBy applied. Using a part forwards the interaction to the main
 * block. StagePartBlock receives StageBoxSpeakerBlock as the expected main type and uses mainPos
 * to reach it.
 */
package com.oblavik.stagebox.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One of the three part cells of the 2x2 speaker. RIGHT marks the second column, UPPER the upper
 * row. Use and breaking go to the main block.
 */
public class StageBoxSpeakerPartBlock extends StagePartBlock {
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");

    public StageBoxSpeakerPartBlock(Properties properties) {
        super(properties, StageBoxSpeakerBlock.class);
        // Both flags start false; setPlacedBy sets them for each cell.
        registerDefaultState(defaultBlockState().setValue(RIGHT, false).setValue(UPPER, false));
    }

    public static BlockPos getMainPos(BlockState state, BlockPos pos) {
        BlockPos lower = state.getValue(UPPER) ? pos.below() : pos;
        // For example, a part with UPPER and RIGHT facing NORTH at (11,65,0) drops to (11,64,0),
        // then steps WEST (NORTH counter-clockwise) to reach the main block at (10,64,0).
        return state.getValue(RIGHT) ? lower.relative(state.getValue(FACING).getCounterClockWise()) : lower;
    }

    @Override
    BlockPos mainPos(BlockState state, BlockPos pos) {
        // Gives StagePartBlock the same lookup that this class uses for use forwarding.
        return getMainPos(state, pos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first adds the inherited properties, including the FACING that getMainPos
        // reads.
        super.createBlockStateDefinition(builder);
        builder.add(RIGHT, UPPER);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos main = getMainPos(state, pos);
        BlockState mainState = level.getBlockState(main);
        // If the main block is missing or has been replaced, the part returns PASS instead of
        // opening anything.
        return mainState.getBlock() instanceof StageBoxSpeakerBlock speaker
                ? speaker.useWithoutItem(mainState, level, main, player, hitResult) : InteractionResult.PASS;
    }
}
