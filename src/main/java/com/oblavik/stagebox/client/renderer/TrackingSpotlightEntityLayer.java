/*
 * A living-entity render layer that draws the model a second time in the eyes render type at full
 * brightness, tinted by the ARGB value stored under HIGHLIGHT in the render state, so the entity
 * glows in the spotlight's colour. The packing matches what getEntityHighlightColor returns.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.oblavik.stagebox.StageBox;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.context.ContextKey;

public final class TrackingSpotlightEntityLayer<
        S extends LivingEntityRenderState, M extends EntityModel<? super S>
        > extends RenderLayer<S, M> {

    public static final ContextKey<Integer> HIGHLIGHT = new ContextKey<>(StageBox.id("spotlight_highlight"));

    /**
     * The renderer is kept so the highlight pass can reuse the entity's own texture.
     */
    private final LivingEntityRenderer<?, S, M> parent;

    public TrackingSpotlightEntityLayer(LivingEntityRenderer<?, S, M> renderer) {
        super(renderer);
        this.parent = renderer;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state,
                       float netHeadYaw, float headPitch) {
        Integer argb = state.getRenderData(HIGHLIGHT);
        // Zero alpha or pure black would add nothing visible, so the extra draw is skipped.
        if (state.isInvisible || argb == null || argb >>> 24 == 0 || (argb & 0xffffff) == 0) {
            return;
        }

        // 15728880 packs block and sky light both at 15, so the tint is not darkened by the
        // surroundings.
        collector.submitModel(
                this.getParentModel(),
                state,
                poseStack,
                RenderTypes.eyes(parent.getTextureLocation(state)),
                15728880,
                OverlayTexture.NO_OVERLAY,
                argb,
                null,
                0
        );
    }
}
