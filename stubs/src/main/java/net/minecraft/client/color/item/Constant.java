// Stand-in for the game's Constant tint: the same colour for every stack.
package net.minecraft.client.color.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record Constant(int value) implements ItemTintSource {
    @Override
    public int calculate(ItemStack stack, ClientLevel level, LivingEntity owner) {
        return value;
    }
}
