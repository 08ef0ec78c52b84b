// Stand-in for the game's SoundType.
package net.minecraft.world.level.block;

/**
 * Holds no sounds, unlike the game's.
 */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType WOOL = new SoundType();
}
