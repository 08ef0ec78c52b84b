// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<String> STRING = of(tag -> tag instanceof Tag.Value value && value.value() instanceof String text
            ? DataResult.success(text) : DataResult.error("Not a string: " + tag), Tag.Value::new);

    DataResult<A> decode(Tag tag);

    Tag encode(A value);

    static <A> Codec<A> of(Function<Tag, DataResult<A>> decoder, Function<A, Tag> encoder) {
        return new Codec<>() {
            @Override
            public DataResult<A> decode(Tag tag) { return decoder.apply(tag); }

            @Override
            public Tag encode(A value) { return encoder.apply(value); }
        };
    }

    /**
     * Unlike DataFixerUpper, which decodes through any DynamicOps, this converts the input to a
     * Tag and decodes that.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops.toTag(input)); }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(tag -> decode(tag).map(to), value -> encode(from.apply(value)));
    }

    default MapCodec<A> fieldOf(String name) { return map -> decode(map.get(name)); }
}
