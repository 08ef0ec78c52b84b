/*
 * Holds a line-array cabinet's rotation and offset and stores it as six named float tags. load
 * reads back the keys that save writes.
 */
package com.oblavik.stagebox.linearray;

import net.minecraft.nbt.CompoundTag;

/**
 * A cabinet's turn in degrees and its offset in blocks from the block's own place.
 */
public record LineArrayTransform(float yaw, float pitch, float roll, float x, float y, float z) {
    /**
     * Key names must stay in step with load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        tag.putFloat("Roll", roll);
        tag.putFloat("X", x);
        tag.putFloat("Y", y);
        tag.putFloat("Z", z);
        return tag;
    }

    /**
     * Each missing key falls back to 0, so an empty tag gives a cabinet with no turn and no
     * offset.
     */
    public static LineArrayTransform load(CompoundTag tag) {
        return new LineArrayTransform(tag.getFloatOr("Yaw", 0.0F), tag.getFloatOr("Pitch", 0.0F),
                tag.getFloatOr("Roll", 0.0F), tag.getFloatOr("X", 0.0F), tag.getFloatOr("Y", 0.0F),
                tag.getFloatOr("Z", 0.0F));
    }
}
