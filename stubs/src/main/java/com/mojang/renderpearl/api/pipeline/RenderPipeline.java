// Stand-in for renderpearl's RenderPipeline: a named draw state built with a builder.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, VertexFormat vertexFormat, PrimitiveTopology primitiveTopology,
                             boolean cull, boolean depthWrite, boolean blend) {

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.location = location;
        builder.vertexFormat = vertexFormat;
        builder.topology = primitiveTopology;
        builder.cull = cull;
        builder.depthWrite = depthWrite;
        builder.blend = blend;
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public static final class Builder {
        private Identifier location;
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;
        private boolean cull = true;
        private boolean depthWrite = true;
        private boolean blend;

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
            this.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withBlend(boolean blend) {
            this.blend = blend;
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexFormat == null) {
                throw new IllegalStateException("A pipeline needs a location and a vertex binding");
            }
            return new RenderPipeline(location, vertexFormat, topology, cull, depthWrite, blend);
        }
    }
}
