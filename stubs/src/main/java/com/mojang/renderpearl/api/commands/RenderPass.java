// Stand-in for renderpearl's RenderPass: records which pipeline drew how many vertices.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

public class RenderPass {
    private final List<Draw> draws = new ArrayList<>();
    private RenderPipeline pipeline;

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void draw(int firstVertex, int vertexCount) {
        draws.add(new Draw(pipeline, firstVertex, vertexCount));
    }

    public List<Draw> draws() {
        return draws;
    }

    public record Draw(RenderPipeline pipeline, int firstVertex, int vertexCount) {
    }
}
