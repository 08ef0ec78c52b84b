/*
 * A spark fountain block with a single ACTIVE flag, false by default. Its fixed box is 10x8x10
 * pixels and centred in the cell; it has no facing. It creates a SparkFountainBlockEntity and
 * ticks it only on clients, through SparkFountainBlockEntity::clientTick.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** The spark fountain; active fountains throw sparks on clients through the client ticker. */
public class SparkFountainBlock extends Block implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * In pixels, the box runs x 3–13, y 0–8 and z 3–13, so it is centred horizontally and half a
     * block high.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 8, 13);

    public SparkFountainBlock(Properties properties) {
        super(properties);
        // ACTIVE is the only property, so this is the whole default state.
        registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same box serves every state, whether active or not.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each fountain has its own block entity.
        return new SparkFountainBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns null for any other block entity type, and the server always gets
        // null, so the fountain never ticks there.
        return level.isClientSide()
                ? StageBoxSpeakerBlock.ticker(type, StageBox.SPARK_FOUNTAIN_BLOCK_ENTITY.get(), SparkFountainBlockEntity::clientTick)
                : null;
    }
}
