// Stand-in for DataFixerUpper's JsonOps.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public Tag toTag(JsonElement value) {
        if (value.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            value.getAsJsonObject().entrySet().forEach(entry -> compound.put(entry.getKey(), toTag(entry.getValue())));
            return compound;
        }
        if (value.isJsonArray()) {
            ListTag list = new ListTag();
            value.getAsJsonArray().forEach(element -> list.add(toTag(element)));
            return list;
        }
        // A JsonNull lands here and Gson throws IllegalStateException; DataFixerUpper's JsonOps
        // turns it into the target's empty value.
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return new Tag.Value(primitive.isBoolean() ? primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString());
    }
}
