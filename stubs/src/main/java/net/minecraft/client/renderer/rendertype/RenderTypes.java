// Stand-in for the game's RenderTypes: the built-in render types, one per name and texture.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> TYPES = new HashMap<>();

    private RenderTypes() {
    }

    private static synchronized RenderType type(String name, RenderPipeline pipeline, Identifier texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, key -> {
            RenderSetup.RenderSetupBuilder builder = RenderSetup.builder(pipeline);
            if (texture != null) {
                builder.withTexture("Sampler0", texture).useLightmap().useOverlay();
            }
            return RenderType.create(name, builder.createRenderSetup());
        });
    }

    public static RenderType entitySolid(Identifier texture) {
        return type("entity_solid", RenderPipelines.ENTITY_SOLID, texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        return type("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return type("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType eyes(Identifier texture) {
        return type("eyes", RenderPipelines.EYES, texture);
    }

    public static RenderType lines() {
        return type("lines", RenderPipelines.LINES, null);
    }

    public static RenderType debugQuads() {
        return type("debug_quads", RenderPipelines.DEBUG_QUADS, null);
    }

    public static RenderType text(Identifier texture) {
        return type("text", RenderPipelines.TEXT, texture);
    }

    public static RenderType textPolygonOffset(Identifier texture) {
        return type("text_polygon_offset", RenderPipelines.TEXT_POLYGON_OFFSET, texture);
    }
}
