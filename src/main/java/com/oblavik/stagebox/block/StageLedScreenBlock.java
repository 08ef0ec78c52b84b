/*
 * Places, shapes and removes a two-cell LED screen. Placement first asks
 * StageBoxSpeakerBlock.canPlaceParts about the cell clockwise of FACING and cancels by returning
 * null if it refuses. setPlacedBy then fills that cell with a StageLedScreenPartBlock of the same
 * FACING, and removal of either cell clears the other. Both cells use the same thin panel shape,
 * and use by a server player opens the screen block entity's menu.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The LED screen's main block, the left cell of a 2 wide, 1 high panel. The second cell lies at
 * getHorizontalDirection(FACING) and holds StageLedScreenPartBlock. The display faces FACING.
 */
public class StageLedScreenBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * A 3-pixel-thick slab on the -Z side, which rotate turns to the FACING side, the side the
     * display faces.
     */
    private static final VoxelShape PANEL = Block.box(0, 0, 0, 16, 16, 3);

    public StageLedScreenBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The direction the columns of a screen grow in. */
    public static Direction getHorizontalDirection(Direction facing) {
        // Must stay the inverse of StagePartBlock.getMainPos, which steps counter-clockwise back
        // from the part; for FACING NORTH the part sits EAST and steps WEST to the main cell.
        return facing.getClockWise();
    }

    static VoxelShape panelShape(Direction facing) {
        return StageDecorBlock.rotate(PANEL, facing);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite to the player's look, so the display faces the placer.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return StageBoxSpeakerBlock.canPlaceParts(context, List.of(context.getClickedPos().relative(getHorizontalDirection(facing))))
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the server places the part; UPDATE_ALL sends the change on to clients.
        if (!level.isClientSide()) {
            Direction facing = state.getValue(FACING);
            level.setBlock(pos.relative(getHorizontalDirection(facing)), StageBox.STAGE_LED_SCREEN_PART.get()
                    .defaultBlockState().setValue(StageLedScreenPartBlock.FACING, facing), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        BlockPos partPos = pos.relative(getHorizontalDirection(state.getValue(FACING)));
        // The part is only cleared if it is still a part block. Clearing it runs the part's own
        // removal hook, which finds this cell no longer a screen and stops, so the pair does not
        // loop.
        if (!level.getBlockState(pos).is(this) && level.getBlockState(partPos).getBlock() instanceof StageLedScreenPartBlock) {
            level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return panelShape(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only a server player opens the menu, so the client side just reports SUCCESS.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof StageLedScreenBlockEntity screen) {
            screen.openMenu(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLedScreenBlockEntity(pos, state);
    }
}
