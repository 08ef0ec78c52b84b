/*
 * A part cell that shares the LED screen's panel shape and hands use on to the main cell, so using
 * either half acts the same.
 */
package com.oblavik.stagebox.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The second cell of an LED screen; its main block lies at FACING.getCounterClockWise(). */
public class StageLedScreenPartBlock extends StagePartBlock {
    public StageLedScreenPartBlock(Properties properties) {
        super(properties, StageLedScreenBlock.class);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both cells carry the same FACING, so this matches the main cell's panel.
        return StageLedScreenBlock.panelShape(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos main = getMainPos(state, pos);
        BlockState mainState = level.getBlockState(main);
        // If the main cell is gone or holds another block, PASS reports that nothing happened
        // here.
        return mainState.getBlock() instanceof StageLedScreenBlock screen
                ? screen.useWithoutItem(mainState, level, main, player, hitResult) : InteractionResult.PASS;
    }
}
