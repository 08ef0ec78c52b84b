/*
 * Holds one spark fountain's settings as an immutable record. The compact constructor clamps every
 * number and masks the colour, so each instance, whether built by defaults, by withActive or by a
 * reflective copy, stays in range.
 */
package com.oblavik.stagebox.spark;

import net.minecraft.util.Mth;

/**
 * Mode 0 is a steady fountain, 1 bursts, 2 a wide fan. The constructor keeps every value in its
 * range, since control packets carry values from clients.
 */
public record SparkFountainSettings(boolean active, boolean syncWithSpeaker, int mode, int heightBlocks,
        int widthPercent, int intensityPercent, int densityPercent, int durationTicks, int frequencyPercent,
        int sparklePercent, int color) {
    public static final int MODE_COUNT = 3;

    public SparkFountainSettings {
        mode = Mth.clamp(mode, 0, MODE_COUNT - 1);
        // Height runs from 1 to 16 blocks: 0 becomes 1 and 40 becomes 16.
        heightBlocks = Mth.clamp(heightBlocks, 1, 16);
        widthPercent = Mth.clamp(widthPercent, 0, 100);
        intensityPercent = Mth.clamp(intensityPercent, 0, 100);
        densityPercent = Mth.clamp(densityPercent, 0, 100);
        // Duration is kept between 5 and 200 ticks.
        durationTicks = Mth.clamp(durationTicks, 5, 200);
        frequencyPercent = Mth.clamp(frequencyPercent, 0, 100);
        sparklePercent = Mth.clamp(sparklePercent, 0, 100);
        // Keeps only the low 24 RGB bits: 0xFFFFB347 becomes 0xFFB347, so any top byte, including
        // the sign of a negative int, is dropped.
        color &= 0xFFFFFF;
    }

    public static SparkFountainSettings defaults() {
        return new SparkFountainSettings(false, false, 0, 4, 30, 70, 50, 40, 50, 50, 0xFFB347);
    }

    public SparkFountainSettings withActive(boolean newActive) {
        return new SparkFountainSettings(newActive, syncWithSpeaker, mode, heightBlocks, widthPercent,
                intensityPercent, densityPercent, durationTicks, frequencyPercent, sparklePercent, color);
    }
}
