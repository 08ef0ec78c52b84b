// Stand-in for the game's OverlayTexture: packed overlay coordinates (u 0, v 10: no hurt or white flash).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
