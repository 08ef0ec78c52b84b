package com.oblavik.stagebox.spotlight;

import java.util.UUID;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Mode 0 holds the home pan and tilt, 1 follows the selected player, 2 the nearest player within
 * the tracking range. Positive tilt aims down. The constructor keeps every value in its range,
 * since control packets carry values from clients; the target name is cut to the 64 characters
 * the wire allows.
 */
public record TrackingSpotlightSettings(boolean active, boolean syncWithSpeaker, int mode,
        @Nullable UUID selectedTargetUuid, String selectedTargetName, int trackingRangeBlocks,
        int rotationSpeedPercent, int colorRgb, int brightnessPercent, int beamSizePercent, int beamRangeBlocks,
        int homePanDegrees, int homeTiltDegrees) {
    public static final int MODE_HOME = 0;
    public static final int MODE_SELECTED = 1;
    public static final int MODE_NEAREST = 2;

    public TrackingSpotlightSettings {
        mode = Mth.clamp(mode, MODE_HOME, MODE_NEAREST);
        selectedTargetName = selectedTargetName == null ? ""
                : selectedTargetName.substring(0, Math.min(64, selectedTargetName.length()));
        trackingRangeBlocks = Mth.clamp(trackingRangeBlocks, 1, 64);
        rotationSpeedPercent = Mth.clamp(rotationSpeedPercent, 1, 100);
        colorRgb &= 0xFFFFFF;
        brightnessPercent = Mth.clamp(brightnessPercent, 0, 200);
        beamSizePercent = Mth.clamp(beamSizePercent, 10, 200);
        beamRangeBlocks = Mth.clamp(beamRangeBlocks, 1, 64);
        homePanDegrees = Mth.clamp(homePanDegrees, -180, 180);
        homeTiltDegrees = Mth.clamp(homeTiltDegrees, -90, 90);
    }

    public static TrackingSpotlightSettings defaults() {
        return new TrackingSpotlightSettings(false, false, MODE_HOME, null, "", 32, 50, 0xFFFFFF, 100, 100, 32,
                0, 30);
    }

    public TrackingSpotlightSettings withActive(boolean newActive) {
        return new TrackingSpotlightSettings(newActive, syncWithSpeaker, mode, selectedTargetUuid,
                selectedTargetName, trackingRangeBlocks, rotationSpeedPercent, colorRgb, brightnessPercent,
                beamSizePercent, beamRangeBlocks, homePanDegrees, homeTiltDegrees);
    }
}
