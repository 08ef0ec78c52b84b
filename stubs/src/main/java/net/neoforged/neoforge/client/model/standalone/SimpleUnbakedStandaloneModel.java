// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: one model id baked to a block state model.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

public record SimpleUnbakedStandaloneModel(Identifier model) implements UnbakedStandaloneModel<BlockStateModel> {
    public static SimpleUnbakedStandaloneModel blockStateModel(Identifier model) {
        return new SimpleUnbakedStandaloneModel(model);
    }

    @Override
    public BlockStateModel bake(ModelBaker baker) {
        ResolvedModel resolved = baker.getModel(model);
        QuadCollection quads = resolved.bakeTopGeometry(resolved.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY);
        return (random, parts) -> parts.add(quads::getQuads);
    }
}
