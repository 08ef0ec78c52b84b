// Stand-in for the game's LevelLightEngine: block light from checked light sources, spreading by distance
// (falling one level a block, through any block: the stand-in has no occlusion).
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelLightEngine {
    private final Level level;
    private final Map<BlockPos, Integer> sources = new HashMap<>();

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    /** Rechecks the light at pos: the block there becomes a source of its light emission, or stops being one. */
    public void checkBlock(BlockPos pos) {
        int emission = level.getBlockState(pos).getLightEmission();
        if (emission > 0) {
            sources.put(pos.immutable(), emission);
        } else {
            sources.remove(pos);
        }
    }

    /** The block light level at pos (0..15). */
    public int getBlockLight(BlockPos pos) {
        int light = 0;
        for (Map.Entry<BlockPos, Integer> source : sources.entrySet()) {
            light = Math.max(light, source.getValue() - source.getKey().distManhattan(pos));
        }
        return light;
    }

    /** Drops the sources of an unloaded chunk; they count again once rechecked. */
    public void forgetChunk(ChunkPos chunk) {
        sources.keySet().removeIf(pos -> pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z());
    }
}
