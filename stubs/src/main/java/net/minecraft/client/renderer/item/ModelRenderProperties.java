// Stand-in for the game's ModelRenderProperties: how a baked item model is lit, and its particle sprite.
package net.minecraft.client.renderer.item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.data.AtlasIds;

public record ModelRenderProperties(boolean usesBlockLight, TextureAtlasSprite particleIcon) {
    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots slots) {
        return new ModelRenderProperties(true, Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(slots.slots().get("particle")));
    }
}
