// Stand-in for the game's EntityModel: a placeholder box the size of the entity's bounding box.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class EntityModel<S extends EntityRenderState> {
    private float halfWidth = 0.5F;
    private float height = 1.0F;

    public void setupAnim(S state) {
        halfWidth = Math.max(0.05F, state.boundingBoxWidth / 2.0F);
        height = Math.max(0.1F, state.boundingBoxHeight);
    }

    /** Six faces, four vertices each, around the entity's feet position. */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        PoseStack.Pose pose = poseStack.last();
        float w = halfWidth;
        float[][] faces = {
                {-w, 0, -w, w, 0, -w, w, height, -w, -w, height, -w, 0, 0, -1},
                {w, 0, w, -w, 0, w, -w, height, w, w, height, w, 0, 0, 1},
                {-w, 0, w, -w, 0, -w, -w, height, -w, -w, height, w, -1, 0, 0},
                {w, 0, -w, w, 0, w, w, height, w, w, height, -w, 1, 0, 0},
                {-w, height, -w, w, height, -w, w, height, w, -w, height, w, 0, 1, 0},
                {-w, 0, w, w, 0, w, w, 0, -w, -w, 0, -w, 0, -1, 0}};
        float[][] uvs = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (float[] face : faces) {
            for (int vertex = 0; vertex < 4; vertex++) {
                consumer.addVertex(pose, face[vertex * 3], face[vertex * 3 + 1], face[vertex * 3 + 2])
                        .setColor(color).setUv(uvs[vertex][0], uvs[vertex][1]).setOverlay(packedOverlay)
                        .setLight(packedLight).setNormal(pose, face[12], face[13], face[14]);
            }
        }
    }
}
