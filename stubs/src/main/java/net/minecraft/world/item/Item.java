// Stand-in for the game's Item.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    public Item(Properties properties) {
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public static class Properties {
        /**
         * Ignores the id, which the game's Item requires.
         */
        public Properties setId(ResourceKey<Item> id) { return this; }
        public Properties useBlockDescriptionPrefix() { return this; }
    }
}
