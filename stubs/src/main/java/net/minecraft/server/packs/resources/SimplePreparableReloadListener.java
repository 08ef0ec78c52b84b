// Stand-in for the game's SimplePreparableReloadListener.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Both steps run on the caller here; the game prepares off-thread.
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }
}
