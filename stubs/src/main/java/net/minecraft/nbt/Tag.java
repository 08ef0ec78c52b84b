// Stand-in for the game's Tag: a node of the stand-in's tag tree (compound, list or a plain value).
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    Tag copy();

    /** A leaf holding a boolean, number, string or primitive array. */
    record Value(Object value) implements Tag {
        @Override
        public Tag copy() {
            return value instanceof long[] longs ? new Value(longs.clone()) : value instanceof int[] ints ? new Value(ints.clone()) : this;
        }

    }
}
