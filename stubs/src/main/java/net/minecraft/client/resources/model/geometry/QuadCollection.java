// Stand-in for the game's QuadCollection: a model's quads, unculled and culled by side.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

public record QuadCollection(List<BakedQuad> all, Map<Direction, List<BakedQuad>> bySide) {
    public List<BakedQuad> getAll() {
        return all;
    }

    // Culled quads of that side; null gives the unculled ones.
    public List<BakedQuad> getQuads(Direction side) {
        return bySide.getOrDefault(side, List.of());
    }

    public static final class Builder {
        private final QuadCollection quads = new QuadCollection(new ArrayList<>(), new HashMap<>());

        public Builder addUnculledFace(BakedQuad quad) {
            return addCulledFace(null, quad);
        }

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            quads.all.add(quad);
            quads.bySide.computeIfAbsent(side, key -> new ArrayList<>()).add(quad);
            return this;
        }

        public QuadCollection build() {
            return quads;
        }
    }
}
