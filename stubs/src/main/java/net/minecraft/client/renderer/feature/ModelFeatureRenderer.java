// Stand-in for the game's ModelFeatureRenderer: only its crumbling overlay type is used (frames pass none).
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {
    }
}
