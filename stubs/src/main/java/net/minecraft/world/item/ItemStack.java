// Stand-in for the game's ItemStack: a stack of an item (the mod's stacks are single items).
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    @Nullable
    private final Item item;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    @Nullable
    public Item getItem() { return item; }
    public boolean isEmpty() { return item == null; }
    public boolean is(Item other) { return item == other; }

    @Override
    public String toString() { return "ItemStack{" + item + "}"; }
}
