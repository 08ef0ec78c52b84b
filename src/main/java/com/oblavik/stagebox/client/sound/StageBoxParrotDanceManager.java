/*
 * Tracks which StageBox speakers are playing in the client level so parrot code can ask whether
 * one is close enough to make a parrot dance. tick rebuilds the list of playing speaker centres
 * and remembers the level it read them from. isStageBoxMusicNearby answers from that list until
 * the next tick, and clear empties both.
 */
package com.oblavik.stagebox.client.sound;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Notes the playing speakers of the client level each tick, so parrots near one dance as they do
 * near a playing jukebox.
 */
public final class StageBoxParrotDanceManager {
    /**
     * The jukebox's range for dancing parrots.
     */
    private static final double DANCE_RANGE = 3.46D;
    /**
     * Centres of the speakers found active at the last tick, read only against playingLevel.
     */
    private static final List<Vec3> PLAYING_SPEAKERS = new ArrayList<>();
    private static Level playingLevel;

    private StageBoxParrotDanceManager() {
    }

    /**
     * Runs every client tick; the list is rebuilt from scratch, so a speaker that stopped or
     * unloaded drops out after one tick.
     */
    public static void tick() {
        PLAYING_SPEAKERS.clear();
        playingLevel = Minecraft.getInstance().level;
        if (playingLevel == null) {
            return;
        }
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(playingLevel)) {
            if (speaker.isActive()) {
                PLAYING_SPEAKERS.add(Vec3.atCenterOf(speaker.getBlockPos()));
            }
        }
    }

    /**
     * Compares squared distances, so the limit is 3.46 × 3.46 ≈ 11.97 and no square root is taken;
     * a parrot in any other level gets false.
     */
    public static boolean isStageBoxMusicNearby(Parrot parrot) {
        if (parrot.level() != playingLevel) {
            return false;
        }
        for (Vec3 speaker : PLAYING_SPEAKERS) {
            if (speaker.distanceToSqr(parrot.position()) < DANCE_RANGE * DANCE_RANGE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets to the same state as a tick with no level loaded.
     */
    public static void clear() {
        PLAYING_SPEAKERS.clear();
        playingLevel = null;
    }
}
