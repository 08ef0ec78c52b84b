// Stand-in for the game's LevelReader: a readable level, as handed to updateShape.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    boolean isClientSide();
}
