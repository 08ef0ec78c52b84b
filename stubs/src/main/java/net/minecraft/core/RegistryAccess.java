// Stand-in for the game's RegistryAccess: the level's registry access (the stand-in keeps registries in the host).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
