// Stand-in for NeoForge's UnbakedStandaloneModel: a model baked apart from any block state.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelBaker;

public interface UnbakedStandaloneModel<T> {
    T bake(ModelBaker baker);
}
