// Stand-in for the game's BlockModelPart: one part of a block model, its quads by face.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

@FunctionalInterface
public interface BlockModelPart {
    /** The quads culled against that side; null gives the unculled ones. */
    List<BakedQuad> getQuads(Direction side);
}
