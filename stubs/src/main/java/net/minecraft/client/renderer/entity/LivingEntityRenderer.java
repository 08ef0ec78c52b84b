// Stand-in for the game's LivingEntityRenderer: extracts a living entity's state, draws its model, then its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import standin.client.StandInClient;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    private final M model;
    private final Identifier texture;
    private final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(M model, Identifier texture) {
        this.model = model;
        this.texture = texture;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public M getModel() {
        return model;
    }

    public Identifier getTextureLocation(S state) {
        return texture;
    }

    @SuppressWarnings("unchecked")
    public S createRenderState(T entity, float partialTick) {
        S state = (S) new LivingEntityRenderState();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.partialTick = partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.lightCoords = StandInClient.lightAt(entity.level(), entity.blockPosition());
        return state;
    }

    /**
     * This stub submits the model under the pose stack exactly as given, while the game's renderer
     * first rotates, flips and scales it for the entity's body.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        if (!state.isInvisible) {
            collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(texture), state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        }
        for (RenderLayer<S, M> layer : layers) {
            // Head yaw and pitch go to each layer as zero here, where the game passes the entity's
            // extracted head rotation.
            layer.submit(poseStack, collector, state.lightCoords, state, 0.0F, 0.0F);
        }
    }
}
