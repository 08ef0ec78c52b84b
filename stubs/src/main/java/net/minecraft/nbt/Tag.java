// Stand-in for the game's Tag: a compound, a list or a plain value.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    record Value(Object value) implements Tag {
    }
}
