// Stand-in for the game's EntityType.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.player.Player;

public record EntityType<T extends Entity>(String id, float width, float height) {
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", 0.6F, 1.8F);
    public static final EntityType<Parrot> PARROT = new EntityType<>("minecraft:parrot", 0.5F, 0.9F);

    @Override
    public String toString() { return id; }
}
