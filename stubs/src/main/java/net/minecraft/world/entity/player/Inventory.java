// Stand-in for the game's Inventory: the player's inventory (the mod's menus hold no items).
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
