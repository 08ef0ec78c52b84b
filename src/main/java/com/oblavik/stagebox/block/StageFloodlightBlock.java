/*
 * A floodlight block in one of four tiers. Use on the server flips the block entity's active
 * setting. When the block is removed or replaced, the helper lights at its position are cleared
 * through StageFloodlightLighting. Its hit shape is a centred 12 by 12 footprint, so every facing
 * gives the same box.
 */
package com.oblavik.stagebox.block;

import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.floodlight.StageFloodlightLighting;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A stage floodlight of one tier. Use toggles it; the beam is lit by helper light blocks that
 * StageFloodlightLighting places and removes.
 */
public class StageFloodlightBlock extends StageDecorBlock implements EntityBlock {

    /** Beam half-angle in degrees, beam length in blocks and the model id suffix of each tier. */
    public enum Tier {
        /**
         * Each tier widens the beam by 4 degrees and lengthens it by 8 blocks over the one before;
         * STANDARD adds no suffix.
         */
        STANDARD(10.0D, 24.0D, ""),
        LARGE(14.0D, 32.0D, "_large"),
        XL(18.0D, 40.0D, "_xl"),
        MEGA(22.0D, 48.0D, "_mega");

        public final double spreadDegrees;
        public final double range;
        public final String suffix;

        Tier(double spreadDegrees, double range, String suffix) {
            this.spreadDegrees = spreadDegrees;
            this.range = range;
            this.suffix = suffix;
        }
    }

    private final Tier tier;

    public StageFloodlightBlock(Properties properties) {
        this(properties, Tier.STANDARD);
    }

    public StageFloodlightBlock(Properties properties, Tier tier) {
        super(properties, Block.box(2, 0, 2, 14, 14, 14));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The ordinary block model is not drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server flips the setting; both sides still report SUCCESS.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StageFloodlightBlockEntity floodlight) {
            floodlight.setActive(!floodlight.getSettings().active());
        }
        return InteractionResult.SUCCESS;
    }

    /** A floodlight that goes takes its helper lights with it. */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs only when the block at pos is no longer a floodlight, so a state change of the same
        // block (a new FACING) leaves the helper lights alone.
        if (!level.getBlockState(pos).is(this)) {
            StageFloodlightLighting.remove(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageFloodlightBlockEntity(pos, state);
    }
}
