// Stand-in for the game's PreparableReloadListener: reloads its data from the resources (the host calls it at once).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);
}
