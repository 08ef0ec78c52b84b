// Stand-in for the game's RenderPipelines: the built-in pipelines the renderers start from.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline ENTITY_SOLID = pipeline("entity_solid", DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS, false);
    public static final RenderPipeline ENTITY_CUTOUT = pipeline("entity_cutout", DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS, false);
    public static final RenderPipeline ENTITY_TRANSLUCENT = pipeline("entity_translucent", DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS, true);
    public static final RenderPipeline EYES = pipeline("eyes", DefaultVertexFormat.ENTITY, PrimitiveTopology.QUADS, true);
    public static final RenderPipeline LINES = pipeline("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL_LINE_WIDTH, PrimitiveTopology.LINES, true);
    public static final RenderPipeline LIGHTNING = pipeline("lightning", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS, true);
    public static final RenderPipeline DEBUG_QUADS = pipeline("debug_quads", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS, true);
    public static final RenderPipeline TEXT = pipeline("text", DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS, true);
    public static final RenderPipeline TEXT_POLYGON_OFFSET = pipeline("text_polygon_offset", DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS, true);

    private RenderPipelines() {
    }

    private static RenderPipeline pipeline(String name, VertexFormat format, PrimitiveTopology topology, boolean blend) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexBinding(0, format).withPrimitiveTopology(topology).withBlend(blend).build();
    }
}
