// Stand-in for NeoForge's ExtractLevelRenderStateEvent: mods add their own data to the frame's level render state.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState) {
        this.renderState = renderState;
    }

    public ClientLevel getLevel() {
        return Minecraft.getInstance().level;
    }

    public CameraRenderState getCamera() {
        return renderState.cameraRenderState;
    }

    public LevelRenderState getRenderState() {
        return renderState;
    }
}
