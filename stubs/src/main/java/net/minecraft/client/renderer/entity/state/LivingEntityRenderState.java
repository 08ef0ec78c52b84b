// Stand-in for the game's LivingEntityRenderState: a living entity's extracted state.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float xRot;
}
