// Stand-in for DataFixerUpper's MapCodec: decodes and encodes a value as fields of a compound.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    DataResult<A> decode(CompoundTag map);

    void encode(A value, CompoundTag map);

    static <A> MapCodec<A> of(Function<CompoundTag, DataResult<A>> decoder, BiConsumer<A, CompoundTag> encoder) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(CompoundTag map) {
                return decoder.apply(map);
            }

            @Override
            public void encode(A value, CompoundTag map) {
                encoder.accept(value, map);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(map -> decode(map).map(to), (value, map) -> encode(from.apply(value), map));
    }

    default Codec<A> codec() {
        return Codec.of(tag -> tag instanceof CompoundTag map ? decode(map) : DataResult.error(() -> "Not a map: " + tag), value -> {
            CompoundTag map = new CompoundTag();
            encode(value, map);
            return map;
        });
    }
}
