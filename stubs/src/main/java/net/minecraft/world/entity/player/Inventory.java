// Stand-in for the game's Inventory (the mod's menus hold no items).
package net.minecraft.world.entity.player;

public class Inventory {
}
