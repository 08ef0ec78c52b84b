/*
 * Maps each of the sixteen dye colours to a fixed 24-bit RGB value used to tint the speaker wire
 * of that colour.
 */
package com.oblavik.stagebox.speaker;

import net.minecraft.world.item.DyeColor;

/**
 * The RGB tint of each speaker wire colour.
 */
public final class SpeakerWireColors {
    private SpeakerWireColors() {
    }

    public static int getRgb(DyeColor color) {
        // The switch expression covers every DyeColor constant, which is why it compiles without a
        // default arm.
        return switch (color) {
            case WHITE -> 0xF0F0F0;
            case ORANGE -> 0xF9801D;
            case MAGENTA -> 0xC74EBD;
            case LIGHT_BLUE -> 0x3AB3DA;
            case YELLOW -> 0xFED83D;
            case LIME -> 0x80C71F;
            case PINK -> 0xF38BAA;
            case GRAY -> 0x474F52;
            case LIGHT_GRAY -> 0x9D9D97;
            case CYAN -> 0x169C9C;
            case PURPLE -> 0x8932B8;
            case BLUE -> 0x3C44AA;
            case BROWN -> 0x835432;
            case GREEN -> 0x5E7C16;
            case RED -> 0xB02E26;
            case BLACK -> 0x1D1D21;
        };
    }
}
