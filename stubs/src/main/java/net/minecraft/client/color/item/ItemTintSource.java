// Stand-in for the game's ItemTintSource: the colour of one tint index of an item model.
package net.minecraft.client.color.item;

public interface ItemTintSource {
}
