/*
 * Supplies StageDecorBlock with a NORTH shape of two four-chord truss runs meeting at a corner.
 */
package com.oblavik.stagebox.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;

/** A truss corner: one run towards FACING and one towards FACING.getClockWise(). */
public class StageTrussCornerBlock extends StageDecorBlock {
    public StageTrussCornerBlock(Properties properties) {
        // The first four chords run along Z to the -Z front, the last four along X to the +X side.
        super(properties, Shapes.or(
                Block.box(1, 1, 0, 4, 4, 15), Block.box(12, 1, 0, 15, 4, 15),
                Block.box(1, 12, 0, 4, 15, 15), Block.box(12, 12, 0, 15, 15, 15),
                Block.box(1, 1, 1, 16, 4, 4), Block.box(1, 1, 12, 16, 4, 15),
                Block.box(1, 12, 1, 16, 15, 4), Block.box(1, 12, 12, 16, 15, 15)));
    }
}
