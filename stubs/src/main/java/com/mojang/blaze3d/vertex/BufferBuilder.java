// Stand-in for Mojang's BufferBuilder: a vertex consumer that keeps every vertex it receives.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return vertices;
    }

    public int vertexCount() {
        return vertices.size();
    }

    public void clear() {
        vertices.clear();
    }

    /** Replays every kept vertex into another consumer, positions and normals as they are. */
    public void replay(VertexConsumer consumer) {
        for (Vertex v : vertices) {
            consumer.addVertex(v.x, v.y, v.z).setColor(v.color).setUv(v.u, v.v).setOverlay(v.overlay)
                    .setLight(v.light).setNormal(v.normalX, v.normalY, v.normalZ).setLineWidth(v.lineWidth);
        }
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("No vertex started");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex vertex = current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        current().lineWidth = width;
        return this;
    }

    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ, lineWidth;
        public int color = -1, overlay, light;
    }
}
