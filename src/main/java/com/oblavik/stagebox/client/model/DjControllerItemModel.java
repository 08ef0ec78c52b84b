/*
 * Item model that bakes a referenced model and turns each quad's uniform vertex colour into an
 * item tint source. Every distinct opaque colour gets one Constant tint, in first-seen order. Each
 * quad is rebuilt with that tint index and default baked colours, and keeps its other data. The
 * quads, tint list, render properties and transformation are then wrapped in a
 * CuboidItemModelWrapper. The codec stores only the referenced model identifier under a "model"
 * field.
 */
package com.oblavik.stagebox.client.model;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.color.item.Constant;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.neoforged.neoforge.client.model.quad.BakedColors;

import org.joml.Matrix4fc;

public record DjControllerItemModel(Identifier model) implements ItemModel.Unbaked {
    public static final MapCodec<DjControllerItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("model")
            .xmap(DjControllerItemModel::new, DjControllerItemModel::model);

    @Override
    public MapCodec<DjControllerItemModel> type() {
        return MAP_CODEC;
    }

    @Override
    public void resolveDependencies(ResolvableModel.Resolver resolver) {
        // Registers the referenced model so it is resolved before bake looks it up with getModel.
        resolver.markDependency(model);
    }

    @Override
    public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
        ModelBaker baker = context.blockModelBaker();
        ResolvedModel resolved = baker.getModel(model);
        TextureSlots slots = resolved.getTopTextureSlots();
        // Bakes with the identity rotation. getAll gathers the quads from every face group into
        // one list.
        List<BakedQuad> original = resolved.bakeTopGeometry(slots, baker, BlockModelRotation.IDENTITY).getAll();
        QuadCollection.Builder quads = new QuadCollection.Builder();
        LinkedHashMap<Integer, Integer> colorIndices = new LinkedHashMap<>();
        List<ItemTintSource> tints = new ArrayList<>();
        for (BakedQuad quad : original) {
            int color = quad.bakedColors().color(0);
            // Rejects an already tinted quad, a colour with alpha below 0xFF, or a colour that
            // differs between the four vertices. Any such quad makes the whole bake throw.
            if (quad.materialInfo().isTinted() || ARGB.alpha(color) != 0xFF
                    || quad.bakedColors().color(1) != color
                    || quad.bakedColors().color(2) != color
                    || quad.bakedColors().color(3) != color) {
                throw new IllegalArgumentException("DJ item requires opaque, uniform OBJ material colors: " + model);
            }
            // The index is taken from tints.size() before the add, so it always equals the tint's
            // position in the list. For quad colours A, B, A this gives indices 0, 1, 0 and tints
            // [Constant(A), Constant(B)].
            int tintIndex = colorIndices.computeIfAbsent(color, value -> {
                int index = tints.size();
                tints.add(new Constant(value));
                return index;
            });
            BakedQuad.MaterialInfo material = quad.materialInfo();
            // A copy of the material that differs only in the tint index.
            BakedQuad.MaterialInfo tintedMaterial = new BakedQuad.MaterialInfo(
                    material.sprite(),
                    material.layer(),
                    material.itemRenderType(),
                    material.itemGlintRenderType(),
                    material.itemGlintSpecialRenderType(),
                    tintIndex,
                    material.shadeDirectionOverride(),
                    material.lightEmission(),
                    material.ambientOcclusion()
            );
            // Every quad is added as unculled, so the original cull-face grouping is dropped. The
            // vertex colours, now carried by the tint list, are reset to BakedColors.DEFAULT.
            quads.addUnculledFace(new BakedQuad(
                    quad.position0(),
                    quad.position1(),
                    quad.position2(),
                    quad.position3(),
                    quad.packedUV0(),
                    quad.packedUV1(),
                    quad.packedUV2(),
                    quad.packedUV3(),
                    quad.direction(),
                    tintedMaterial,
                    quad.bakedNormals(),
                    BakedColors.DEFAULT
            ));
        }
        ModelRenderProperties properties = ModelRenderProperties.fromResolvedModel(baker, resolved, slots);
        // List.copyOf fixes the tint list in index order for the wrapper.
        return new CuboidItemModelWrapper(List.copyOf(tints), quads.build(), properties, transformation);
    }
}
