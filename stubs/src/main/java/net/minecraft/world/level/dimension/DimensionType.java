// Stand-in for the game's DimensionType.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        return dimension.identifier().resolveAgainst(worldFolder.resolve("dimensions"));
    }
}
