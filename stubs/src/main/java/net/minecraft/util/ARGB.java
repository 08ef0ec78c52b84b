// Stand-in for the game's ARGB.
package net.minecraft.util;

public final class ARGB {
    public static int alpha(int color) { return color >>> 24; }
    public static int opaque(int color) { return color | 0xFF000000; }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    /**
     * Rounds here while the game floors, so 0.5 gives 128, not 127.
     */
    private static int channel(float value) { return Math.round(value * 255.0F) & 0xFF; }
}
