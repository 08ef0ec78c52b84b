/*
 * Makes the main cell of a two-cell DJ desk. Placement is refused unless the cell at
 * FACING.getClockWise() can be replaced. On the server, setPlacedBy then fills that cell with a
 * DjControllerPartBlock that has the same facing. Removing the main block clears that neighbour
 * cell, but only if it still holds a part block. Both cells collide as a 10-pixel slab and draw no
 * block model. Clients alone tick the block entity, through the shared ticker helper in
 * StageBoxSpeakerBlock.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The DJ controller's main block. The desk is two cells wide; the second cell, at
 * FACING.getClockWise(), holds DjControllerPartBlock. The block entity renderer draws the model.
 */
public class DjControllerBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * The lower 10/16 of one cell. DjControllerPartBlock reuses this shape so both halves of the
     * desk collide the same way.
     */
    static final VoxelShape CELL_SHAPE = Block.box(0, 0, 0, 16, 10, 16);
    /**
     * Filled once per horizontal facing in the static block below; non-horizontal facings have no
     * entry.
     */
    private static final Map<Direction, VoxelShape> MODEL_SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The box is two blocks long, one deep and 0.625 high (10/16, matching CELL_SHAPE),
            // and is passed through StageDecorBlock.rotate once for each facing.
            MODEL_SHAPES.put(facing, StageDecorBlock.rotate(Shapes.box(0, 0, 0, 2, 0.625, 1), facing));
        }
    }

    /**
     * The colour variant this block instance was built with; it never changes after construction.
     */
    private final DjControllerVariant variant;

    public DjControllerBlock(Properties properties, DjControllerVariant variant) {
        super(properties);
        this.variant = variant;
        // A fresh desk faces NORTH and is inactive until something sets ACTIVE.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    public DjControllerVariant getVariant() {
        return variant;
    }

    /** Both cells of the desk relative to the main block, for a horizontal facing. */
    public static VoxelShape getModelShape(Direction facing) {
        // Any facing without an entry, such as UP or DOWN, falls back to the NORTH shape instead
        // of returning null.
        return MODEL_SHAPES.getOrDefault(facing, MODEL_SHAPES.get(Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The desk faces back toward the placer. For example, a player looking north gives SOUTH,
        // so the part cell lands at SOUTH.getClockWise(), which is WEST.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returning null cancels the placement, so the main block is never placed without room for
        // its part cell.
        return StageBoxSpeakerBlock.canPlaceParts(context, List.of(context.getClickedPos().relative(facing.getClockWise())))
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The part cell is written only on the server; clients receive it through normal block
        // syncing.
        if (!level.isClientSide()) {
            Direction facing = state.getValue(FACING);
            // The part gets the same facing, so its counter-clockwise side points back at this
            // main block.
            level.setBlock(pos.relative(facing.getClockWise()), StageBox.DJ_CONTROLLER_PART.get().defaultBlockState()
                    .setValue(DjControllerPartBlock.FACING, facing), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        BlockPos partPos = pos.relative(state.getValue(FACING).getClockWise());
        // The first test skips removal when this block is still present, for example after a state
        // change only. The instanceof test keeps any other block that now occupies the part cell.
        if (!level.getBlockState(pos).is(this) && level.getBlockState(partPos).getBlock() instanceof DjControllerPartBlock) {
            level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and collision cover just this cell; the full two-cell outline is available
        // separately through getModelShape.
        return CELL_SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model is drawn; the block entity renderer draws the desk.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DjControllerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only clients get a ticker, so the block entity never ticks on the server.
        return level.isClientSide()
                ? StageBoxSpeakerBlock.ticker(type, StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get(), DjControllerBlockEntity::clientTick)
                : null;
    }
}
