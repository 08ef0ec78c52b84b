// Stand-in for the game's TextureAtlas: hands out blank placeholder sprites, each in its own 1/64 cell.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, key -> {
            float size = 1.0F / 64;
            float u = sprites.size() % 64 * size;
            float v = sprites.size() / 64 % 64 * size;
            return new TextureAtlasSprite(key, u, u + size, v, v + size);
        });
    }
}
