// Stand-in for the game's QuadCollection: a model's quads, unculled and culled by side.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

public final class QuadCollection {
    public static final QuadCollection EMPTY = new Builder().build();

    private final List<BakedQuad> all;
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(List<BakedQuad> all, List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.all = all;
        this.unculled = unculled;
        this.culled = culled;
    }

    public List<BakedQuad> getAll() {
        return all;
    }

    /** Culled quads of that side; null gives the unculled ones. */
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    public static final class Builder {
        private final List<BakedQuad> all = new ArrayList<>();
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            all.add(quad);
            return this;
        }

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            culled.computeIfAbsent(side, key -> new ArrayList<>()).add(quad);
            all.add(quad);
            return this;
        }

        public QuadCollection build() {
            Map<Direction, List<BakedQuad>> sides = new EnumMap<>(Direction.class);
            culled.forEach((side, quads) -> sides.put(side, List.copyOf(quads)));
            return new QuadCollection(List.copyOf(all), List.copyOf(unculled), sides);
        }
    }
}
