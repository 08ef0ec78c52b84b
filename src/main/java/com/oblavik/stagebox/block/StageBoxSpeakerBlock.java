/*
 * The main cell of a 2x2 speaker. Placement takes its facing from the player, and canPlaceParts
 * checks that all three part cells can be filled. On the server, setPlacedBy writes
 * StageBoxSpeakerPartBlock cells with RIGHT and UPPER flags, which
 * StageBoxSpeakerPartBlock.getMainPos reverses. Removing the main block clears only the part cells
 * that point back to it, then rechecks the wire network. Use opens the speaker menu on the server,
 * where alone the block entity ticks. The two static helpers, canPlaceParts and ticker, are shared
 * with other blocks.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The 2x2 speaker's main block, the lower cell of its left column. The second column lies at
 * FACING.getClockWise() and the upper row above; those three cells hold StageBoxSpeakerPartBlock.
 */
public class StageBoxSpeakerBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public StageBoxSpeakerBlock(Properties properties) {
        super(properties);
        // A new speaker faces NORTH and is inactive.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    /**
     * Degrees that turn the model's -Z front to the facing: NORTH 0, EAST 90, SOUTH 180, WEST 270.
     */
    public static float getYRotation(Direction facing) {
        // For example, EAST has toYRot 270, so (270 + 180) % 360 gives 90. The modulo wraps
        // NORTH's 180 + 180 back to 0.
        return (facing.toYRot() + 180.0F) % 360.0F;
    }

    /** The three part cells of a speaker whose main block is at pos. */
    public static List<BlockPos> partPositions(BlockPos pos, Direction facing) {
        // The right column is one step clockwise of the facing. For example, a NORTH-facing
        // speaker at pos has its right column at pos.east().
        BlockPos right = pos.relative(facing.getClockWise());
        // The order is lower right, upper left, upper right; setPlacedBy depends on these indices
        // when it sets the RIGHT and UPPER flags.
        return List.of(right, pos.above(), right.above());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The speaker faces back toward the placer. Returning null when any part cell is blocked
        // cancels the whole placement.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return canPlaceParts(context, partPositions(context.getClickedPos(), facing))
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Part cells are written only on the server; clients receive them through block syncing.
        if (level.isClientSide()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // All parts share the main block's facing, so getMainPos can turn back counter-clockwise
        // to find this cell.
        BlockState part = StageBox.STAGEBOX_SPEAKER_PART.get().defaultBlockState().setValue(StageBoxSpeakerPartBlock.FACING, facing);
        List<BlockPos> parts = partPositions(pos, facing);
        // The lower cell of the right column has only RIGHT set.
        level.setBlock(parts.get(0), part.setValue(StageBoxSpeakerPartBlock.RIGHT, true), Block.UPDATE_ALL);
        // The upper cell of the left column has only UPPER set.
        level.setBlock(parts.get(1), part.setValue(StageBoxSpeakerPartBlock.UPPER, true), Block.UPDATE_ALL);
        // The upper cell of the right column has both flags set.
        level.setBlock(parts.get(2), part.setValue(StageBoxSpeakerPartBlock.RIGHT, true)
                .setValue(StageBoxSpeakerPartBlock.UPPER, true), Block.UPDATE_ALL);
    }

    /** Removing the main block removes its parts, and the speaker's wire network is rechecked. */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // If this block is still here, only its state changed, so nothing is removed.
        if (level.getBlockState(pos).is(this)) {
            return;
        }
        for (BlockPos partPos : partPositions(pos, state.getValue(FACING))) {
            BlockState part = level.getBlockState(partPos);
            // A part is cleared only if getMainPos leads back to this position, which spares part
            // cells belonging to a neighbouring speaker.
            if (part.getBlock() instanceof StageBoxSpeakerPartBlock
                    && StageBoxSpeakerPartBlock.getMainPos(part, partPos).equals(pos)) {
                level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Runs after the parts are gone, so the recheck sees the speaker fully removed.
        StageBoxSpeakerWireNetwork.markNetworkLoaded(level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            // immutable() copies the position in case it is a mutable one. The lambda and the
            // buffer writer both capture this copy.
            BlockPos menuPos = pos.immutable();
            // The position is also written into the open-menu buffer so the client can build its
            // side of the menu for the same block. Clients skip this branch but still report
            // success.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, ignored) -> new StageBoxSpeakerMenu(containerId, inventory, menuPos),
                    Component.translatable("container.stagebox.stagebox_speaker")), buffer -> buffer.writeBlockPos(menuPos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageBoxSpeakerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the speaker's block entity; clients get null.
        return level.isClientSide() ? null
                : ticker(type, StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(), StageBoxSpeakerBlockEntity::serverTick);
    }

    /** True when every part cell is inside the world and may be replaced by this placement. */
    static boolean canPlaceParts(BlockPlaceContext context, List<BlockPos> parts) {
        Level level = context.getLevel();
        for (BlockPos part : parts) {
            // Any part cell above or below the build height, or holding a block this placement
            // cannot replace, such as stone, rejects the whole speaker.
            if (level.isOutsideBuildHeight(part) || !level.getBlockState(part).canBeReplaced(context)) {
                return false;
            }
        }
        return true;
    }

    /** The ticker when the asked type is the expected one, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    static <A extends BlockEntity, E extends BlockEntity> BlockEntityTicker<A> ticker(
            BlockEntityType<A> type, BlockEntityType<E> expected, BlockEntityTicker<? super E> ticker) {
        // The unchecked cast is justified only by the identity check: when type is expected, A and
        // E are the same block entity type.
        return type == expected ? (BlockEntityTicker<A>) ticker : null;
    }
}
