// Stand-in for the game's SpriteSet: the animation frames of a particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    default TextureAtlasSprite get(RandomSource random) {
        return get(0, 1);
    }
}
