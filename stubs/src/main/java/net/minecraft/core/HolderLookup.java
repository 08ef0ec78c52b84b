// Stand-in for the game's HolderLookup: the registry access that serialization is handed.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The stand-in has no registry-aware formats: the ops come back as they are. */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            return ops;
        }
    }
}
