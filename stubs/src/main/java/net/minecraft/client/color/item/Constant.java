// Stand-in for the game's Constant tint: the same colour for every stack.
package net.minecraft.client.color.item;

public record Constant(int value) implements ItemTintSource {
}
