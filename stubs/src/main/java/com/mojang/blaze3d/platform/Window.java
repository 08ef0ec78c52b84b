// Stand-in for Mojang's Window: a fixed-size window with GUI scale 1.
package com.mojang.blaze3d.platform;

public record Window(int width, int height) {
    public float getAppropriateLineWidth() {
        return Math.max(2.5F, width / 1920.0F * 2.5F);
    }
}
