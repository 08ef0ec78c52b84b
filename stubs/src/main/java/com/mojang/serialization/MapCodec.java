// Stand-in for DataFixerUpper's MapCodec.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    DataResult<A> decode(CompoundTag map);

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        // Ignores from, since this cannot encode.
        return map -> decode(map).map(to);
    }
}
