// Stand-in for the game's ModelRenderProperties: how a baked item model renders (its texture slots).
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;

public record ModelRenderProperties(TextureSlots slots) {
    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots slots) {
        return new ModelRenderProperties(slots);
    }
}
