// Stand-in for the game's SingleVariant: a block state model of one part made of baked quads.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public record SingleVariant(QuadCollection quads) implements BlockStateModel, BlockModelPart {
    @Override
    public void collectParts(RandomSource random, List<BlockModelPart> output) {
        output.add(this);
    }

    @Override
    public List<BakedQuad> getQuads(Direction side) {
        return quads.getQuads(side);
    }
}
