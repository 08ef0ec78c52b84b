// Stand-in for Mojang's Window: a fixed-size window with GUI scale 1.
package com.mojang.blaze3d.platform;

public record Window(int width, int height) {
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }

    /** Lines grow with the window width, 2.5 px at 1920 and never thinner. */
    public float getAppropriateLineWidth() {
        return Math.max(2.5F, width / 1920.0F * 2.5F);
    }
}
