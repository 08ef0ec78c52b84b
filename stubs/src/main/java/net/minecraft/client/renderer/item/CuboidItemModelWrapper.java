// Stand-in for the game's CuboidItemModelWrapper: baked item quads with their tint sources.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.resources.model.geometry.QuadCollection;

import org.joml.Matrix4fc;

public record CuboidItemModelWrapper(List<ItemTintSource> tints, QuadCollection quads, ModelRenderProperties properties,
                                     Matrix4fc transformation) implements ItemModel {
}
