// Stand-in for the game's Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> valueClass;
    private final List<T> values;

    /**
     * The name is dropped here, while the game's Property keeps it.
     */
    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.valueClass = valueClass;
        this.values = values;
    }

    public Class<T> getValueClass() { return valueClass; }
    public List<T> getPossibleValues() { return values; }
}
