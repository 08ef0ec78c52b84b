// Stand-in for the game's ListTag: a real list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean add(Tag tag) { return tags.add(tag); }
    public Tag get(int index) { return tags.get(index); }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() { return tags.toString(); }
}
