// Stand-in for the game's CameraRenderState: the camera as the frame extracted it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;

    public Vec3 position() {
        return pos;
    }
}
