// Stand-in for the game's LevelLightEngine: the block light of checked light sources (no spreading).
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record LevelLightEngine(Level level, Map<BlockPos, Integer> sources) {
    public LevelLightEngine(Level level) {
        this(level, new HashMap<>());
    }

    public void checkBlock(BlockPos pos) { sources.put(pos.immutable(), level.getBlockState(pos).getLightEmission()); }
    public int getBlockLight(BlockPos pos) { return sources.getOrDefault(pos, 0); }

    public void forgetChunk(long chunk) {
        sources.keySet().removeIf(pos -> (pos.getX() >> 4) == (int) chunk && (pos.getZ() >> 4) == (int) (chunk >> 32));
    }
}
