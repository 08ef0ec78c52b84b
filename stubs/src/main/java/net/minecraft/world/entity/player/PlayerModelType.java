// Stand-in for the game's PlayerModelType: the two player skin models.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE, SLIM
}
