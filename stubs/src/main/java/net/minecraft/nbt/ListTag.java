// Stand-in for the game's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public int size() { return tags.size(); }
    public void add(Tag tag) { tags.add(tag); }
    /**
     * An index out of range throws here, where the game gives an empty compound.
     */
    public CompoundTag getCompoundOrEmpty(int index) { return tags.get(index) instanceof CompoundTag value ? value : new CompoundTag(); }
}
