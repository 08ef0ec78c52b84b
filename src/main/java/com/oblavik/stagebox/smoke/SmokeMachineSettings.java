/*
 * Holds one smoke machine's settings as an immutable record whose compact constructor clamps every
 * number into its range, so each instance, including reflective copies, stays valid. defaults
 * gives an inactive machine, and withActive copies the record with only active changed.
 */
package com.oblavik.stagebox.smoke;

import net.minecraft.util.Mth;

/**
 * Mode 0 puffs steadily, 1 in bursts, 2 as low fog. The constructor keeps every value in its
 * range, since control packets carry values from clients.
 */
public record SmokeMachineSettings(boolean active, boolean syncWithSpeaker, int mode, int densityPercent,
        int outputSpeedPercent, int spreadPercent, int risePercent, int lifetimeTicks, int frequencyPercent) {
    public static final int MODE_COUNT = 3;

    public SmokeMachineSettings {
        // An out-of-range mode snaps to the nearest end: 7 becomes 2 and -1 becomes 0.
        mode = Mth.clamp(mode, 0, MODE_COUNT - 1);
        densityPercent = Mth.clamp(densityPercent, 0, 100);
        outputSpeedPercent = Mth.clamp(outputSpeedPercent, 0, 100);
        spreadPercent = Mth.clamp(spreadPercent, 0, 100);
        risePercent = Mth.clamp(risePercent, 0, 100);
        // Lifetime stays between 20 and 400 ticks: 5 becomes 20 and 1000 becomes 400.
        lifetimeTicks = Mth.clamp(lifetimeTicks, 20, 400);
        frequencyPercent = Mth.clamp(frequencyPercent, 0, 100);
    }

    public static SmokeMachineSettings defaults() {
        return new SmokeMachineSettings(false, false, 0, 50, 50, 30, 40, 100, 50);
    }

    public SmokeMachineSettings withActive(boolean newActive) {
        return new SmokeMachineSettings(newActive, syncWithSpeaker, mode, densityPercent, outputSpeedPercent,
                spreadPercent, risePercent, lifetimeTicks, frequencyPercent);
    }
}
