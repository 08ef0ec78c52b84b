// Stand-in for the game's DimensionType: where a dimension's files live in the world folder.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    private DimensionType() {
    }

    /** Every dimension, the overworld too, under dimensions/<namespace>/<path>. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        return dimension.identifier().resolveAgainst(worldFolder.resolve("dimensions"));
    }
}
