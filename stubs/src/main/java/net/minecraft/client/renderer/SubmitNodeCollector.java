// Stand-in for the game's SubmitNodeCollector: counts every submitted vertex under its render type's name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SubmitNodeCollector {
    private final Map<String, Integer> vertices = new LinkedHashMap<>();

    public Map<String, Integer> vertices() {
        return vertices;
    }

    private VertexConsumer counter(RenderType renderType) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.merge(renderType.name(), 1, Integer::sum);
                return this;
            }
        };
    }

    /**
     * The geometry runs at once into a vertex counter, where the game's collector queues the
     * submission to be drawn later.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), counter(renderType));
    }

    public <S extends LivingEntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                                          int packedLight, int packedOverlay, int color, TextureAtlasSprite sprite, int outlineColor) {
        model.setupAnim(state);
        model.renderToBuffer(poseStack, counter(renderType), packedLight, packedOverlay, color);
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
