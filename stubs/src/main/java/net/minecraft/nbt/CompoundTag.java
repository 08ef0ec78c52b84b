// Stand-in for the game's CompoundTag: a real string-keyed map of tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(
            tag -> tag instanceof CompoundTag compound ? DataResult.success(compound.copy()) : DataResult.error(() -> "Not a compound: " + tag),
            CompoundTag::copy);

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }

    @Nullable
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public void putBoolean(String key, boolean value) { tags.put(key, new Value(value)); }
    public void putInt(String key, int value) { tags.put(key, new Value(value)); }
    public void putLong(String key, long value) { tags.put(key, new Value(value)); }
    public void putFloat(String key, float value) { tags.put(key, new Value(value)); }
    public void putDouble(String key, double value) { tags.put(key, new Value(value)); }
    public void putString(String key, String value) { tags.put(key, new Value(value)); }
    public void putLongArray(String key, long[] value) { tags.put(key, new Value(value)); }

    private Optional<Object> value(String key) {
        return tags.get(key) instanceof Value value ? Optional.of(value.value()) : Optional.empty();
    }

    private Optional<Number> number(String key) {
        return value(key).filter(Number.class::isInstance).map(Number.class::cast);
    }

    public Optional<Boolean> getBoolean(String key) {
        return value(key).map(v -> v instanceof Boolean b ? b : v instanceof Number n ? Boolean.valueOf(n.intValue() != 0) : null);
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<String> getString(String key) { return value(key).filter(String.class::isInstance).map(String.class::cast); }
    public Optional<long[]> getLongArray(String key) { return value(key).filter(long[].class::isInstance).map(long[].class::cast); }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, tag) -> tags.put(key, tag.copy()));
        return this;
    }

    @Override
    public CompoundTag copy() {
        return new CompoundTag().merge(this);
    }

    @Override
    public String toString() { return tags.toString(); }
}
