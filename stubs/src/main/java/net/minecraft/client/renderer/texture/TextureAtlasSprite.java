// Stand-in for the game's TextureAtlasSprite: a blank placeholder sprite that spans its whole (blank) atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
    public float getU0() {
        return 0;
    }

    public float getU1() {
        return 1;
    }

    public float getV0() {
        return 0;
    }

    public float getV1() {
        return 1;
    }

    public float getU(float offset) {
        return offset;
    }

    public float getV(float offset) {
        return offset;
    }
}
