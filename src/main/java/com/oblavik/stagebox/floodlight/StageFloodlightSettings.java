/*
 * Immutable floodlight settings whose compact constructor clamps yaw to -180..180 and pitch to
 * -80..80, replacing non-finite angles with 0; withActive copies every other field.
 */
package com.oblavik.stagebox.floodlight;

import net.minecraft.util.Mth;

public record StageFloodlightSettings(boolean active, boolean syncWithSpeaker, int colorRgb, float yawDegrees,
        float pitchDegrees) {
    public StageFloodlightSettings {
        colorRgb = 0xFFFFFF;
        yawDegrees = Float.isFinite(yawDegrees) ? Mth.clamp(yawDegrees, -180.0F, 180.0F) : 0.0F;
        // For example, pitch 95 becomes 80 and a NaN yaw becomes 0.
        pitchDegrees = Float.isFinite(pitchDegrees) ? Mth.clamp(pitchDegrees, -80.0F, 80.0F) : 0.0F;
    }

    /**
     * Defaults are inactive, not speaker-synced, yaw 0 and pitch 15.
     */
    public static StageFloodlightSettings defaults() { return new StageFloodlightSettings(false, false, 0xFFFFFF, 0.0F, 15.0F); }

    public StageFloodlightSettings withActive(boolean newActive) {
        return new StageFloodlightSettings(newActive, syncWithSpeaker, colorRgb, yawDegrees, pitchDegrees);
    }
}
