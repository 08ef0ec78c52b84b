// Stand-in for the game's TextureSlots: a model's texture per slot name.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record TextureSlots(Map<String, Identifier> slots) {
}
