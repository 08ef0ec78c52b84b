// Stand-in for the game's RenderTypes: the built-in render types, one per name (textures are not kept).
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> TYPES = new HashMap<>();

    /**
     * One type per name whatever the texture, where the game makes a separate type for each
     * texture it is given.
     */
    private static RenderType type(String name, Identifier texture) {
        return TYPES.computeIfAbsent(name, key -> new RenderType(name, RenderPipelines.pipeline(name,
                texture == null ? DefaultVertexFormat.POSITION_COLOR : DefaultVertexFormat.ENTITY)));
    }

    public static RenderType entitySolid(Identifier texture) {
        return type("entity_solid", texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        return type("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return type("entity_translucent", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return type("eyes", texture);
    }

    public static RenderType lines() {
        return type("lines", null);
    }

    public static RenderType debugQuads() {
        return type("debug_quads", null);
    }

    public static RenderType textPolygonOffset(Identifier texture) {
        return type("text_polygon_offset", texture);
    }
}
