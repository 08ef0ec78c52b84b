// Stand-in for the game's ResolvedModel: every model resolves to a blank placeholder cube textured with its own id.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.model.quad.BakedColors;

import org.joml.Vector3f;

public record ResolvedModel(Identifier id) {
    /**
     * Only a particle slot holding the model's own id, where the game resolves the textures its
     * model file declares.
     */
    public TextureSlots getTopTextureSlots() {
        return new TextureSlots(Map.of("particle", id));
    }

    // The unit cube, one quad culled to each side, its corners counter-clockwise seen from outside.
    public QuadCollection bakeTopGeometry(TextureSlots slots, ModelBaker baker, BlockModelRotation rotation) {
        // Every model bakes to this cube and the rotation is unused, where the game bakes the
        // model file's elements turned by that rotation.
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(slots.slots().get("particle"));
        QuadCollection.Builder builder = new QuadCollection.Builder();
        for (Direction side : Direction.values()) {
            int axis = side.getAxis().ordinal();
            boolean positive = side.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            Vector3f[] corners = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                float[] corner = new float[3];
                corner[axis] = positive ? 1 : 0;
                corner[(axis + 1) % 3] = (positive ? 3 - i : i) / 2;
                corner[(axis + 2) % 3] = (positive ? 3 - i : i) % 3 == 0 ? 0 : 1;
                corners[i] = new Vector3f(corner);
            }
            builder.addCulledFace(side, new BakedQuad(corners[0], corners[1], corners[2], corners[3],
                    BakedQuad.packUV(0, 0), BakedQuad.packUV(0, 1),
                    BakedQuad.packUV(1, 1), BakedQuad.packUV(1, 0), side,
                    new BakedQuad.MaterialInfo(sprite, null, null, null, null, -1, null, 0, true),
                    new Vector3f(side.getStepX(), side.getStepY(), side.getStepZ()), BakedColors.DEFAULT));
        }
        return builder.build();
    }
}
