// Stand-in for the game's Orientation: the direction a neighbour update travels (the stand-in hands none: null).
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
