package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no state. Its presence lets a chunk load find the floodlight helper lights in the chunk,
 * so StageFloodlightLighting can reconcile them.
 */
public class FloodlightLightBlockEntity extends BlockEntity {
    public FloodlightLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.FLOODLIGHT_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }
}
