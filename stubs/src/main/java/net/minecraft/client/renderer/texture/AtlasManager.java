// Stand-in for the game's AtlasManager: the texture atlases by id (all blank placeholders).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final TextureAtlas atlas = new TextureAtlas();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        return atlas;
    }
}
