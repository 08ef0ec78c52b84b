/*
 * Identifies a stage device by its kind and block position, and gives each kind a bitmask of the
 * controls it accepts. Each constant is a distinct power of two, so a kind's capabilities are the
 * bitwise OR of its flags and one flag is tested by a single AND.
 */
package com.oblavik.stagebox.device;

import net.minecraft.core.BlockPos;

public record StageBoxDeviceId(Kind kind, BlockPos pos) {
    public static final int POWER = 1, SYNC = 2, COLOR = 4, BRIGHTNESS = 8, SPEED = 16,
        BEAM_SIZE = 32, BEAM_RANGE = 64, EFFECT = 128, SPREAD = 256, YAW = 512, PITCH = 1024;

    public StageBoxDeviceId {
        // A mutable BlockPos could change after construction; keep an immutable copy.
        pos = pos.immutable();
    }

    public enum Kind {
        LASER("Laser", POWER | SYNC | COLOR | BRIGHTNESS | SPEED | BEAM_SIZE | BEAM_RANGE | EFFECT),
        DISCO("Disco", POWER | SYNC | COLOR | BRIGHTNESS | SPEED | BEAM_SIZE | BEAM_RANGE | EFFECT | SPREAD),
        LED_SCREEN("LED Screen", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        PIXEL_LIGHT("Pixel Light", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        SPOTLIGHT("Tracking Spotlight", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        SMOKE("Smoke Machine", POWER | SYNC | SPEED),
        SPARK("Spark Fountain", POWER | SYNC),
        FLOODLIGHT("Stage Floodlight", POWER | SYNC);

        private final String label;
        private final int capabilities;
        Kind(String label, int capabilities) { this.label = label; this.capabilities = capabilities; }
        public String label() { return label; }
        /**
         * Any overlap counts, so a mask of several ORed flags is supported if at least one flag
         * is, for example SMOKE with COLOR | SPEED returns true.
         */
        public boolean supports(int capability) { return (capabilities & capability) != 0; }
        public int capabilities() { return capabilities; }
    }
}
