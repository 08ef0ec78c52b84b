// Stand-in for Mojang's VertexConsumer: receives vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);

    /** Light coordinates. */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position) {
        return addVertex(pose.pose(), position.x(), position.y(), position.z());
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(normal.x, normal.y, normal.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3fc normal) {
        return setNormal(pose, normal.x(), normal.y(), normal.z());
    }

    /** Writes the quad's four vertices through the pose, tinted by the colour and the quad's baked colours. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay) {
        Vector3fc normal = new Vector3f(quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ());
        for (int vertex = 0; vertex < 4; vertex++) {
            int baked = quad.bakedColors().color(vertex);
            long uv = quad.packedUV(vertex);
            addVertex(pose, quad.position(vertex))
                    .setColor(red * (baked >> 16 & 255) / 255.0F, green * (baked >> 8 & 255) / 255.0F,
                            blue * (baked & 255) / 255.0F, alpha * (baked >>> 24) / 255.0F)
                    .setUv(Float.intBitsToFloat((int) (uv >>> 32)), Float.intBitsToFloat((int) uv))
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(pose, normal);
        }
    }
}
