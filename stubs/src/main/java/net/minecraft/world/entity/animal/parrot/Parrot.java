// Stand-in for the game's Parrot: dances while a jukebox plays nearby (the stand-in has no jukeboxes to set it).
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Parrot extends LivingEntity {
    @Nullable
    private BlockPos jukebox;
    private boolean partyParrot;

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public void setRecordPlayingNearby(BlockPos pos, boolean playing) {
        this.jukebox = pos;
        this.partyParrot = playing;
    }

    public boolean isPartyParrot() {
        return partyParrot && jukebox != null && jukebox.closerThan(blockPosition(), 3.46D);
    }
}
