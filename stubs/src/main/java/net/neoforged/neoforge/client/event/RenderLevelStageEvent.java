// Stand-in for NeoForge's RenderLevelStageEvent: posted at stages of drawing the level, with the pass to draw into.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final ClientLevel level;
    private final LevelRenderState levelRenderState;
    private final RenderPass renderPass;

    protected RenderLevelStageEvent(ClientLevel level, LevelRenderState levelRenderState, RenderPass renderPass) {
        this.level = level;
        this.levelRenderState = levelRenderState;
        this.renderPass = renderPass;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public RenderPass getRenderPass() {
        return renderPass;
    }

    public static class AfterOpaqueFeatures extends RenderLevelStageEvent {
        public AfterOpaqueFeatures(ClientLevel level, LevelRenderState state, RenderPass pass) {
            super(level, state, pass);
        }
    }

    public static class AfterTranslucentFeatures extends RenderLevelStageEvent {
        public AfterTranslucentFeatures(ClientLevel level, LevelRenderState state, RenderPass pass) {
            super(level, state, pass);
        }
    }

    public static class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(ClientLevel level, LevelRenderState state, RenderPass pass) {
            super(level, state, pass);
        }
    }
}
