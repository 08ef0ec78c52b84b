// Stand-in for the game's RenderPipelines: the built-in pipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline ENTITY_SOLID = pipeline("entity_solid", DefaultVertexFormat.ENTITY);
    public static final RenderPipeline LIGHTNING = pipeline("lightning", DefaultVertexFormat.POSITION_COLOR);

    /**
     * These pipelines carry only a location, a vertex format and the default topology, while the
     * game's also name shaders and set blending and depth state.
     */
    public static RenderPipeline pipeline(String name, VertexFormat format) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).withVertexBinding(0, format).build();
    }
}
