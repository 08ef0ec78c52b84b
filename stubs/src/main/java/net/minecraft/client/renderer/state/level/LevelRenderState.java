// Stand-in for the game's LevelRenderState: what a frame extracted from the level, with mod render data.
package net.minecraft.client.renderer.state.level;

import net.neoforged.neoforge.client.renderstate.BaseRenderState;

public class LevelRenderState extends BaseRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
