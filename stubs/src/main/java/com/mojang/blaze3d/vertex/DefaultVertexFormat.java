// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the pipelines name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat("entity");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
