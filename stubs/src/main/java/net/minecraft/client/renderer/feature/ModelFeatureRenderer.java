// Stand-in for the game's ModelFeatureRenderer: only its crumbling overlay type is used.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking progress drawn over a model. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
