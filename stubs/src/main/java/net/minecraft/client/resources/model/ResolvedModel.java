// Stand-in for the game's ResolvedModel: every model resolves to a blank placeholder cube textured with its own id.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedNormals;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.model.quad.BakedColors;

import org.joml.Vector3f;

public record ResolvedModel(Identifier id) {
    public TextureSlots getTopTextureSlots() {
        return new TextureSlots(Map.of("all", id, "particle", id));
    }

    /** The unit cube, one quad culled to each side, vertices counter-clockwise seen from outside. */
    public QuadCollection bakeTopGeometry(TextureSlots slots, ModelBaker baker, ModelState state) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(slots.slots().get("all"));
        BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(sprite, null, null, null, null, -1, null, 0, true);
        QuadCollection.Builder builder = new QuadCollection.Builder();
        for (Direction side : Direction.values()) {
            int[][] corners = switch (side) {
                case DOWN -> new int[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
                case UP -> new int[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
                case NORTH -> new int[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
                case SOUTH -> new int[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
                case WEST -> new int[][]{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
                case EAST -> new int[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
            };
            Vector3f[] positions = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                positions[i] = state.transformation().transformPosition(corners[i][0], corners[i][1], corners[i][2], new Vector3f());
            }
            Vector3f normal = state.transformation().transformDirection(side.getStepX(), side.getStepY(), side.getStepZ(), new Vector3f());
            builder.addCulledFace(side, new BakedQuad(positions[0], positions[1], positions[2], positions[3],
                    BakedQuad.packUV(sprite.getU0(), sprite.getV0()), BakedQuad.packUV(sprite.getU0(), sprite.getV1()),
                    BakedQuad.packUV(sprite.getU1(), sprite.getV1()), BakedQuad.packUV(sprite.getU1(), sprite.getV0()),
                    side, material, new BakedNormals(normal.normalize()), BakedColors.DEFAULT));
        }
        return builder.build();
    }
}
