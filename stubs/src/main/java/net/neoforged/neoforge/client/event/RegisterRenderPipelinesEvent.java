// Stand-in for NeoForge's RegisterRenderPipelinesEvent: custom pipelines made known before they draw.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    private final List<RenderPipeline> pipelines;

    public RegisterRenderPipelinesEvent(List<RenderPipeline> pipelines) {
        this.pipelines = pipelines;
    }

    public void registerPipeline(RenderPipeline pipeline) {
        pipelines.add(pipeline);
    }
}
