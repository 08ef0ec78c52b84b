// Stand-in for the game's CollisionContext: who asks for a collision shape (an entity or nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface CollisionContext {
    @Nullable
    Entity entity();

    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(@Nullable Entity entity) {
        return () -> entity;
    }
}
