// Stand-in for the game's SubmitNodeCollector: records every submitted vertex under its render type's name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SubmitNodeCollector {
    private final Map<String, BufferBuilder> buffers = new LinkedHashMap<>();

    public BufferBuilder buffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType.name(), name -> new BufferBuilder());
    }

    /** Vertices recorded so far, by render type name. */
    public Map<String, BufferBuilder> buffers() {
        return buffers;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), buffer(renderType));
    }

    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack,
                                                          RenderType renderType, int packedLight, int packedOverlay,
                                                          int color, TextureAtlasSprite sprite, int outlineColor) {
        model.setupAnim(state);
        model.renderToBuffer(poseStack, buffer(renderType), packedLight, packedOverlay, color);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
