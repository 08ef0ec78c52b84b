// Stand-in for renderpearl's RenderPipeline: a named vertex layout and topology (cull and depth are GPU state, not kept).
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, VertexFormat vertexFormat, PrimitiveTopology topology) {
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().withLocation(location).withVertexBinding(0, vertexFormat).withPrimitiveTopology(topology);
    }

    public Identifier getLocation() {
        return location;
    }

    public static final class Builder {
        private Identifier location;
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexFormat, topology);
        }
    }
}
