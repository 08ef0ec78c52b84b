package com.oblavik.stagebox.pixel;

import net.minecraft.util.Mth;

/**
 * Mode 0 is solid, 1 a chase, 2 a pulse, 3 a rainbow, 4 alternating colours. The constructor
 * keeps every value in its range, since control packets carry values from clients.
 */
public record PixelLightSettings(boolean active, boolean syncWithSpeaker, int mode, int mainColorRgb,
        int secondaryColorRgb, int speedPercent, int brightnessPercent, boolean reverse, int tailLength) {
    public static final int MODE_COUNT = 5;

    public PixelLightSettings {
        mode = Mth.clamp(mode, 0, MODE_COUNT - 1);
        mainColorRgb &= 0xFFFFFF;
        secondaryColorRgb &= 0xFFFFFF;
        speedPercent = Mth.clamp(speedPercent, 0, 100);
        brightnessPercent = Mth.clamp(brightnessPercent, 0, 100);
        tailLength = Mth.clamp(tailLength, 1, 16);
    }

    public static PixelLightSettings defaults() {
        return new PixelLightSettings(false, false, 0, 0x00FFFF, 0xFF00FF, 50, 100, false, 4);
    }

    public PixelLightSettings withActive(boolean newActive) {
        return new PixelLightSettings(newActive, syncWithSpeaker, mode, mainColorRgb, secondaryColorRgb,
                speedPercent, brightnessPercent, reverse, tailLength);
    }
}
