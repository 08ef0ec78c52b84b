/*
 * A smoke machine block that adds an ACTIVE flag, false by default, to the state it inherits from
 * StageDecorBlock, and uses a 14x10x12-pixel box. It creates a SmokeMachineBlockEntity and ticks
 * it only on clients, through SmokeMachineBlockEntity::clientTick. The server never gets a ticker
 * for it.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/** The smoke machine; active machines puff smoke on clients through the client ticker. */
public class SmokeMachineBlock extends StageDecorBlock implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SmokeMachineBlock(Properties properties) {
        // In pixels, the box runs x 1–15, y 0–10 and z 2–14.
        super(properties, Block.box(1, 0, 2, 15, 10, 14));
        // Starts from StageDecorBlock's default state, so only ACTIVE is set here.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps StageDecorBlock's properties alongside ACTIVE.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each machine has its own block entity.
        return new SmokeMachineBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns null if the asked type is not the smoke machine's block entity type,
        // and the server always gets null.
        return level.isClientSide()
                ? StageBoxSpeakerBlock.ticker(type, StageBox.SMOKE_MACHINE_BLOCK_ENTITY.get(), SmokeMachineBlockEntity::clientTick)
                : null;
    }
}
