// Stand-in for NeoForge's RenderLevelStageEvent: posted at stages of drawing the level, with the pass to draw into.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final RenderPass renderPass;

    protected RenderLevelStageEvent(RenderPass renderPass) {
        this.renderPass = renderPass;
    }

    public RenderPass getRenderPass() {
        return renderPass;
    }

    public static class AfterOpaqueFeatures extends RenderLevelStageEvent {
        public AfterOpaqueFeatures(RenderPass pass) {
            super(pass);
        }
    }

    public static class AfterTranslucentFeatures extends RenderLevelStageEvent {
        public AfterTranslucentFeatures(RenderPass pass) {
            super(pass);
        }
    }

    public static class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(RenderPass pass) {
            super(pass);
        }
    }
}
