// Stand-in for the game's CompoundTag.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag instanceof CompoundTag compound
            ? DataResult.success(compound) : DataResult.error("Not a compound: " + tag), compound -> compound);

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> keySet() { return tags.keySet(); }
    public Tag get(String key) { return tags.get(key); }
    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putBoolean(String key, boolean value) { put(key, new Value(value)); }
    public void putInt(String key, int value) { put(key, new Value(value)); }
    public void putLong(String key, long value) { put(key, new Value(value)); }
    public void putFloat(String key, float value) { put(key, new Value(value)); }
    public void putDouble(String key, double value) { put(key, new Value(value)); }
    public void putString(String key, String value) { put(key, new Value(value)); }
    public void putLongArray(String key, long[] value) { put(key, new Value(value)); }

    private Object value(String key) { return tags.get(key) instanceof Value value ? value.value() : null; }

    /**
     * Booleans and numbers are kept apart in this stub, so getIntOr on a key stored by putBoolean
     * gives the fallback, while the game stores a byte and reads back 0 or 1.
     */
    public boolean getBooleanOr(String key, boolean fallback) { return value(key) instanceof Boolean value ? value : fallback; }
    public int getIntOr(String key, int fallback) { return value(key) instanceof Number value ? value.intValue() : fallback; }
    public long getLongOr(String key, long fallback) { return value(key) instanceof Number value ? value.longValue() : fallback; }
    public float getFloatOr(String key, float fallback) { return value(key) instanceof Number value ? value.floatValue() : fallback; }
    public double getDoubleOr(String key, double fallback) { return value(key) instanceof Number value ? value.doubleValue() : fallback; }
    public String getStringOr(String key, String fallback) { return value(key) instanceof String value ? value : fallback; }
    public Optional<long[]> getLongArray(String key) { return value(key) instanceof long[] value ? Optional.of(value) : Optional.empty(); }
    public ListTag getListOrEmpty(String key) { return get(key) instanceof ListTag value ? value : new ListTag(); }
}
