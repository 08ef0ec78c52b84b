// Stand-in for the game's Item: an item kind, named by the id its properties carry.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return "Item{" + (properties.id == null ? "?" : properties.id.identifier()) + "}";
    }

    public static class Properties {
        @Nullable
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }
    }
}
