// Stand-in for the game's ValueInput: reads a block entity's values from a tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;

public record ValueInput(CompoundTag tag) {
    public Set<String> keySet() { return tag.keySet(); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    public <T> Optional<T> read(String key, Codec<T> codec) { return tag.get(key) == null ? Optional.empty() : codec.decode(tag.get(key)).result(); }
}
