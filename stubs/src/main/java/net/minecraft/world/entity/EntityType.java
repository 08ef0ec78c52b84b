// Stand-in for the game's EntityType: a kind of entity with its box size.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(Identifier.withDefaultNamespace("player"), 0.6F, 1.8F);
    public static final EntityType<Parrot> PARROT = new EntityType<>(Identifier.withDefaultNamespace("parrot"), 0.5F, 0.9F);

    private final Identifier id;
    private final float width;
    private final float height;

    public EntityType(Identifier id, float width, float height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override
    public String toString() { return id.toString(); }
}
