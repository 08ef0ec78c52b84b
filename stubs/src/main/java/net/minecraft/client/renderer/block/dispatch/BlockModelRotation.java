// Stand-in for the game's BlockModelRotation: the rotation a block model is baked with (only the identity is used).
package net.minecraft.client.renderer.block.dispatch;

public enum BlockModelRotation {
    IDENTITY
}
