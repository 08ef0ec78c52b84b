// Stand-in for the game's RenderSetup and its builder: the pipeline (textures and GPU flags are not kept).
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline) {
    public static RenderSetup builder(RenderPipeline pipeline) {
        return new RenderSetup(pipeline);
    }

    /**
     * Each setting below is dropped here, where the game's builder records it in the setup.
     */
    public RenderSetup withTexture(String sampler, Identifier texture) {
        return this;
    }

    public RenderSetup useLightmap() {
        return this;
    }

    public RenderSetup useOverlay() {
        return this;
    }

    public RenderSetup affectsCrumbling() {
        return this;
    }

    public RenderSetup setOutline(OutlineProperty outline) {
        return this;
    }

    public RenderSetup createRenderSetup() {
        return this;
    }

    public enum OutlineProperty {
        AFFECTS_OUTLINE
    }
}
