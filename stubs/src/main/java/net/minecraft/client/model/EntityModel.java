// Stand-in for the game's EntityModel: a placeholder upright quad the size of the entity's bounding box.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class EntityModel<S extends LivingEntityRenderState> {
    private float halfWidth;
    private float height;

    public void setupAnim(S state) {
        halfWidth = state.boundingBoxWidth / 2;
        height = state.boundingBoxHeight;
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(poseStack.last(), i < 2 ? -halfWidth : halfWidth, i == 0 || i == 3 ? height : 0, 0).setColor(color)
                    .setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 0 : 1).setOverlay(packedOverlay).setLight(packedLight).setNormal(poseStack.last(), 0, 0, 1);
        }
    }
}
