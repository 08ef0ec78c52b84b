// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: one model id baked by a function.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.BiFunction;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

public record SimpleUnbakedStandaloneModel<T>(Identifier model, BiFunction<ResolvedModel, ModelBaker, T> baker)
        implements UnbakedStandaloneModel<T> {

    /** The model's geometry as a block state model (the placeholder cube when it has no JSON). */
    public static SimpleUnbakedStandaloneModel<BlockStateModel> blockStateModel(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model, (resolved, baker) ->
                new SingleVariant(resolved.bakeTopGeometry(resolved.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY)));
    }

    @Override
    public void resolveDependencies(Resolver resolver) {
        resolver.markDependency(model);
    }

    @Override
    public T bake(ModelBaker modelBaker) {
        return baker.apply(modelBaker.getModel(model), modelBaker);
    }
}
