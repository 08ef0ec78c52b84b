/*
 * A full-cube StageDecorBlock with an extra ACTIVE flag and a TrackingSpotlightBlockEntity, whose
 * ticker is picked per side: serverTick on the server, clientTick on clients.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/** The tracking spotlight: the server resolves its target, clients turn the head toward it. */
public class TrackingSpotlightBlock extends StageDecorBlock implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public TrackingSpotlightBlock(Properties properties) {
        // A full cube turns to itself, so every FACING gives the same shape.
        super(properties, Shapes.block());
        // The parent constructor already set FACING NORTH; this adds ACTIVE false on top. ACTIVE
        // already exists here because the state definition is built in the Block constructor
        // through the override below.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps FACING from the parent; without it the state would lack FACING and the parent's
        // shape lookup would have no value to read.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrackingSpotlightBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return StageBoxSpeakerBlock.ticker(type, StageBox.TRACKING_SPOTLIGHT_BLOCK_ENTITY.get(), level.isClientSide()
                ? TrackingSpotlightBlockEntity::clientTick : TrackingSpotlightBlockEntity::serverTick);
    }
}
