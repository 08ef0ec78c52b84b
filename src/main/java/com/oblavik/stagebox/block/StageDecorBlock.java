/*
 * Gives a block a horizontal FACING taken from placement and a hit shape chosen by it. The
 * constructor turns one shape, drawn for NORTH, into a shape for each of the four horizontal
 * facings once through rotate. getShape then just looks the current FACING up in that map.
 * Subclasses pass their own NORTH shape through the protected constructor, and StageLedScreenBlock
 * reuses rotate for its panel.
 */
package com.oblavik.stagebox.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stage decor without a block entity: one shape per kind, turned to FACING; also the base of the
 * other blocks placed facing the player, each with its own shape.
 */
public class StageDecorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Each kind's shape as it stands facing NORTH, front towards -Z. */
    public enum Kind {
        /**
         * Boxes are in sixteenths of a block. STAGE_STEPS, for example, is a full-width lower half
         * plus an upper half over z 8 to 16, so its low step is at the -Z front.
         */
        ARRAY_RIG_BAR(Block.box(0, 12, 6, 16, 16, 10)),
        RIGGING_CHAIN(Block.box(7, 0, 7, 9, 16, 9)),
        RIGGING_SHACKLE(Block.box(5, 6, 7, 11, 16, 9)),
        TRUSS_BASE_PLATE(Block.box(0, 0, 0, 16, 2, 16)),
        STAGE_DECK(Shapes.block()),
        STAGE_STEPS(Shapes.or(Block.box(0, 0, 0, 16, 8, 16), Block.box(0, 8, 8, 16, 16, 16))),
        STAGE_CABLE_GUARD(Block.box(0, 0, 2, 16, 3, 14)),
        STAGE_FLIGHT_CASE(Block.box(1, 0, 2, 15, 14, 14));

        private final VoxelShape northShape;

        Kind(VoxelShape northShape) {
            this.northShape = northShape;
        }
    }

    /**
     * Filled once in the constructor with one entry per horizontal direction; FACING only takes
     * those values, so getShape never misses.
     */
    private final Map<Direction, VoxelShape> shapes;

    public StageDecorBlock(Properties properties, Kind kind) {
        this(properties, kind.northShape);
    }

    protected StageDecorBlock(Properties properties, VoxelShape northShape) {
        super(properties);
        this.shapes = shapesByFacing(northShape);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Turns a shape given for NORTH about the block's vertical centre line so that its -Z front
     * faces the given direction and its +X side lies at facing.getClockWise().
     */
    public static VoxelShape rotate(VoxelShape north, Direction facing) {
        Direction right = facing.getClockWise();
        VoxelShape result = Shapes.empty();
        for (AABB box : north.toAabbs()) {
            // Corners are taken relative to the block centre (0.5) so the turn happens about the
            // middle. Worked example for EAST: right is SOUTH, so x' = 0.5 - z1 and z' = 0.5 + x1.
            // The ARRAY_RIG_BAR box z 0.375..0.625 then becomes x 0.625..0.375, a bar running
            // along Z.
            double x1 = box.minX - 0.5, z1 = box.minZ - 0.5, x2 = box.maxX - 0.5, z2 = box.maxZ - 0.5;
            double ax = 0.5 + x1 * right.getStepX() - z1 * facing.getStepX();
            double az = 0.5 + x1 * right.getStepZ() - z1 * facing.getStepZ();
            double bx = 0.5 + x2 * right.getStepX() - z2 * facing.getStepX();
            double bz = 0.5 + x2 * right.getStepZ() - z2 * facing.getStepZ();
            // The turn can swap which corner is smaller, so min and max rebuild a valid box; for
            // NORTH the mapping is the identity and for SOUTH both axes flip.
            result = Shapes.or(result, Shapes.box(Math.min(ax, bx), box.minY, Math.min(az, bz),
                    Math.max(ax, bx), box.maxY, Math.max(az, bz)));
        }
        return result;
    }

    static Map<Direction, VoxelShape> shapesByFacing(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            shapes.put(facing, rotate(north, facing));
        }
        return shapes;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front goes opposite to the way the player looks, so it faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }
}
