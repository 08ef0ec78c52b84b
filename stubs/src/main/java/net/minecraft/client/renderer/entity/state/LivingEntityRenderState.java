// Stand-in for the game's LivingEntityRenderState: what a frame extracted from one living entity, with mod render data.
package net.minecraft.client.renderer.entity.state;

import net.neoforged.neoforge.client.renderstate.BaseRenderState;

public class LivingEntityRenderState extends BaseRenderState {
    public double x;
    public double y;
    public double z;
    public float partialTick;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords;
}
