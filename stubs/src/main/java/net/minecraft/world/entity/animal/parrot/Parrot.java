// Stand-in for the game's Parrot.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Parrot extends LivingEntity {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    /**
     * Fixed false here; the game's flag follows a nearby playing jukebox.
     */
    public boolean isPartyParrot() { return false; }
}
