// Stand-in for the game's ModelBaker: resolves model ids (to placeholder cubes; the stand-in has no model files).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class ModelBaker {
    private final Map<Identifier, ResolvedModel> models = new HashMap<>();

    public ResolvedModel getModel(Identifier id) {
        return models.computeIfAbsent(id, ResolvedModel::new);
    }
}
