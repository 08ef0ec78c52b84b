// Stand-in for the game's BakedQuad: four positioned, textured vertices and their material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
                        MaterialInfo materialInfo, Vector3fc bakedNormals, BakedColors bakedColors) {

    public static long packUV(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }

    public record MaterialInfo(TextureAtlasSprite sprite, RenderType layer, RenderType itemRenderType,
                               RenderType itemGlintRenderType, RenderType itemGlintSpecialRenderType, int tintIndex,
                               Direction shadeDirectionOverride, int lightEmission, boolean ambientOcclusion) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
