// Stand-in for the game's BlockModelPart: one part of a block model, its quads by face.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockModelPart {
    List<BakedQuad> getQuads(Direction side);
}
