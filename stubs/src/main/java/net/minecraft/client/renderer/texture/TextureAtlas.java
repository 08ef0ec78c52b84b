// Stand-in for the game's TextureAtlas: every sprite is a blank placeholder over the whole atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    public TextureAtlasSprite getSprite(Identifier name) {
        return new TextureAtlasSprite(name);
    }
}
