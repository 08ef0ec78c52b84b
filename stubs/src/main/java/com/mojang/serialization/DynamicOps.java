// Stand-in for DataFixerUpper's DynamicOps: a data format, read into the stand-in's tag tree.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface DynamicOps<T> {
    Tag toTag(T value);
}
