// Stand-in for the game's ValueOutput: writes a block entity's values into a tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public record ValueOutput(CompoundTag tag) {
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    public void putInt(String key, int value) { tag.putInt(key, value); }
    public void putLong(String key, long value) { tag.putLong(key, value); }
    public void putFloat(String key, float value) { tag.putFloat(key, value); }
    public void putDouble(String key, double value) { tag.putDouble(key, value); }
    public void putString(String key, String value) { tag.putString(key, value); }
    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }
}
