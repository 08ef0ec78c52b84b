// Stand-in for the game's RenderType: a named pipeline; frames count vertices by this name.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public record RenderType(String name, RenderPipeline pipeline) {
    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup.pipeline());
    }
}
