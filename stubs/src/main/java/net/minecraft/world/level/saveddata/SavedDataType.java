// Stand-in for the game's SavedDataType.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, DataFixTypes dataFixType) {
    public CodecFactory<T> codecFactory() { return level -> codec; }

    public interface CodecFactory<T> {
        Codec<T> create(ServerLevel level);
    }
}
