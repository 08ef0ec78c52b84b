// Stand-in for NeoForge's PrepareRenderBuffersEvent: mods upload their geometry before the level draws.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class PrepareRenderBuffersEvent extends Event {
    private final LevelRenderState levelRenderState;

    public PrepareRenderBuffersEvent(LevelRenderState levelRenderState) {
        this.levelRenderState = levelRenderState;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }
}
