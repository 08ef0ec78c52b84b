// Stand-in for the game's TextureAtlasSprite: a blank placeholder sprite over its own UV range of the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name, float u0, float u1, float v0, float v1) {
    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** A point across the sprite, 0 at its left edge and 1 at its right. */
    public float getU(float offset) {
        return u0 + (u1 - u0) * offset;
    }

    public float getV(float offset) {
        return v0 + (v1 - v0) * offset;
    }
}
