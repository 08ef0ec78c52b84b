package com.oblavik.stagebox.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;

/** A straight box-truss segment: four chords running along FACING's axis. */
public class StageTrussBlock extends StageDecorBlock {
    public StageTrussBlock(Properties properties) {
        super(properties, Shapes.or(Block.box(1, 1, 0, 4, 4, 16), Block.box(12, 1, 0, 15, 4, 16),
                Block.box(1, 12, 0, 4, 15, 16), Block.box(12, 12, 0, 15, 15, 16)));
    }
}
