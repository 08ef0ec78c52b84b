// Stand-in for the game's SavedDataType: a saved data's id, constructor, codec and data fixer kind.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import org.jetbrains.annotations.Nullable;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
        @Nullable DataFixTypes dataFixType) {

    /** The codec for a level (the same for every level here). */
    public CodecFactory<T> codecFactory() {
        return level -> codec;
    }

    @FunctionalInterface
    public interface CodecFactory<T> {
        Codec<T> create(@Nullable ServerLevel level);
    }
}
