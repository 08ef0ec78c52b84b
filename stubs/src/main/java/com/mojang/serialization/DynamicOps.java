// Stand-in for DataFixerUpper's DynamicOps.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface DynamicOps<T> {
    Tag toTag(T value);
}
