// Stand-in for the game's PreparableReloadListener.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);
}
