/*
 * A wire block with six boolean sides that mark which neighbours it connects to. At placement, all
 * six sides are computed from the neighbours. After that, a side is recomputed only when the
 * neighbour on that side changes. connectsTo decides by block class alone, so wire colour never
 * prevents a link. The shape is a 4-pixel core plus one arm for each true side, cached per state.
 * Placing a new wire or removing one calls StageBoxSpeakerWireNetwork.markNetworkLoaded at that
 * position.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A speaker wire of one colour. Its six connection booleans follow the neighbouring wires, of any
 * colour, and StageBox device blocks. Placing or removing a wire rechecks the wire networks.
 */
public class SpeakerWireBlock extends Block {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    /**
     * Map.of has no fixed iteration order. The code only uses it for lookups and to set all six
     * sides, where order does not matter.
     */
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH,
            Direction.WEST, WEST, Direction.UP, UP, Direction.DOWN, DOWN);
    /**
     * The core is a 4x4x4-pixel cube centred in the cell, running 6–10 on every axis.
     */
    private static final VoxelShape CORE = Block.box(6, 6, 6, 10, 10, 10);
    private static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Direction.class);

    static {
        for (Direction side : Direction.values()) {
            // Each arm stretches the core to the cell face on its own side. For example, EAST
            // (stepX +1) gives x 6–16 with y and z at 6–10, and DOWN (stepY −1) gives y 0–10.
            ARMS.put(side, Block.box(
                    side.getStepX() < 0 ? 0 : 6, side.getStepY() < 0 ? 0 : 6, side.getStepZ() < 0 ? 0 : 6,
                    side.getStepX() > 0 ? 16 : 10, side.getStepY() > 0 ? 16 : 10, side.getStepZ() > 0 ? 16 : 10));
        }
    }

    private final DyeColor color;
    /**
     * A per-block cache of shapes keyed by full state. With six booleans it holds at most 64
     * entries.
     */
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();

    public SpeakerWireBlock(Properties properties, DyeColor color) {
        super(properties);
        this.color = color;
        BlockState state = this.stateDefinition.any();
        // All six sides start false; placement then sets the real values.
        for (BooleanProperty property : PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    public DyeColor getColor() {
        return color;
    }

    /** True for wires of any colour and for the blocks of StageBox devices, parts included. */
    public static boolean connectsTo(BlockState state) {
        Block block = state.getBlock();
        // Only the block's class is checked, so a wire of any colour and any listed device or part
        // block counts as a connection.
        return block instanceof SpeakerWireBlock || block instanceof StageBoxSpeakerBlock
                || block instanceof StageBoxSpeakerPartBlock || block instanceof StageLightBlock
                || block instanceof StageLedScreenBlock || block instanceof StageLedScreenPartBlock
                || block instanceof PixelLightBlock || block instanceof TrackingSpotlightBlock
                || block instanceof SmokeMachineBlock || block instanceof SparkFountainBlock
                || block instanceof DjControllerBlock || block instanceof DjControllerPartBlock
                || block instanceof GroupSwitchBlock || block instanceof StageFloodlightBlock;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction side : Direction.values()) {
            BlockState neighbour = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            // All six sides are set from the current neighbours, so a new wire starts fully
            // linked.
            state = state.setValue(PROPERTY_BY_DIRECTION.get(side), connectsTo(neighbour));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only the side facing the changed neighbour is updated; the other five keep their stored
        // values.
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(neighborState));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The union is built the first time a state is asked for and then reused. For example, a
        // state with only NORTH and UP true becomes the core plus those two arms.
        return shapes.computeIfAbsent(state, key -> {
            VoxelShape shape = CORE;
            for (Direction side : Direction.values()) {
                if (key.getValue(PROPERTY_BY_DIRECTION.get(side))) {
                    shape = Shapes.or(shape, ARMS.get(side));
                }
            }
            return shape;
        });
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Runs only when a different block was here before. Changes to this wire's own connection
        // booleans therefore do not trigger the network recheck.
        if (!oldState.is(state.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Skips the recheck when this block is still present, which means only its state changed.
        if (!level.getBlockState(pos).is(this)) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(level, pos);
        }
    }
}
