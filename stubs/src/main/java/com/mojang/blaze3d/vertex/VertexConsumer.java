// Stand-in for Mojang's VertexConsumer: receives vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    // A consumer that keeps no attributes (a counter) only needs addVertex.
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // Unlike Minecraft, where setColor and the other per-attribute setters are abstract and
        // every consumer must implement them, this stub gives them bodies that ignore their
        // arguments and return this, so a consumer that does not override one silently drops that
        // attribute.
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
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

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3fc normal) {
        return setNormal(pose, normal.x(), normal.y(), normal.z());
    }

    // The quad's four vertices through the pose, its baked colours times the given colour.
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
        Vector3fc[] positions = {quad.position0(), quad.position1(), quad.position2(), quad.position3()};
        long[] uvs = {quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3()};
        for (int i = 0; i < 4; i++) {
            int baked = quad.bakedColors().color(i);
            long uv = uvs[i];
            Vector3fc position = positions[i];
            addVertex(pose, position.x(), position.y(), position.z())
                    .setColor((int) (red * (baked >> 16 & 255)), (int) (green * (baked >> 8 & 255)), (int) (blue * (baked & 255)), (int) (alpha * (baked >>> 24)))
                    .setUv(Float.intBitsToFloat((int) (uv >>> 32)), Float.intBitsToFloat((int) uv)).setOverlay(packedOverlay).setLight(packedLight)
                    .setNormal(pose, quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ());
        }
    }
}
