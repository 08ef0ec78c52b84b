// Stand-in for the game's BlockAndTintGetter: a block reader that block models are drawn from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
