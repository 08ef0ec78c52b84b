/*
 * A small switch built on StageDecorBlock's oriented shape handling, with a 12x6x12-pixel box. On
 * the server a plain use flips POWERED and passes the new value to the GroupSwitchBlockEntity. A
 * sneaking use instead opens that entity's menu. Clients and positions without the block entity do
 * nothing except report success.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.GroupSwitchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Use toggles POWERED and switches the linked groups with it; sneak-use opens the group menu.
 */
public class GroupSwitchBlock extends StageDecorBlock implements EntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public GroupSwitchBlock(Properties properties) {
        super(properties, Block.box(2, 0, 2, 14, 6, 14));
        // The switch starts off; the default state from StageDecorBlock keeps its own properties.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the properties that StageDecorBlock declares before POWERED is
        // added.
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // On the client, or if the block entity is missing, the method reports success without
        // changing anything.
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof GroupSwitchBlockEntity groupSwitch)) {
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // The menu can only be opened for a server-side player.
            if (player instanceof ServerPlayer serverPlayer) {
                groupSwitch.openMenu(serverPlayer);
            }
        } else {
            // The new value is the inverse of the current one. For example, an unpowered switch is
            // written as powered, and then applyPowered(true) is called with that same value.
            boolean powered = !state.getValue(POWERED);
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
            groupSwitch.applyPowered(powered);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each switch has its own block entity.
        return new GroupSwitchBlockEntity(pos, state);
    }
}
