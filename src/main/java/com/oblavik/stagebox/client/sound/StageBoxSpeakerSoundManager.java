/*
 * Plays, on the client, the song each active speaker has selected, streamed from the music library
 * folder. tick walks the loaded speakers and keys each sound by position and a playback string. It
 * starts a sound when none exists and stops one whose playback string changed. It ends sounds
 * whose speaker is no longer active or loaded. SOUNDS and REPORTED are shared static state, so
 * tick and clearAll are expected on the client thread only.
 */
package com.oblavik.stagebox.client.sound;

import com.mojang.logging.LogUtils;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.network.SpeakerPlaybackEndedPacket;
import com.oblavik.stagebox.network.SpeakerPlaybackErrorPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.speaker.StageBoxMusicLibrary;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Keeps one streamed sound per playing speaker of the client level. A sound belongs to one
 * playback (song and start time): a new song, a seek, a pause and resume or a stop replace or end
 * it, while volume follows the speaker every tick. The end of a song and a song that cannot be
 * read are reported to the server once.
 */
public final class StageBoxSpeakerSoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier SPEAKER_SOUND = StageBox.id("speaker");
    /**
     * At most one sound per position; every entry removed from here must also be passed to stop so
     * its stream is closed.
     */
    private static final Map<BlockPos, SpeakerSound> SOUNDS = new HashMap<>();
    /**
     * The playback each speaker reported as ended or failed, so it is not started again while the
     * server has not stopped it yet.
     */
    private static final Map<BlockPos, String> REPORTED = new HashMap<>();

    private StageBoxSpeakerSoundManager() {
    }

    /**
     * A missing level, such as after leaving a world, stops and forgets every sound.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null) {
            clearAll();
            return;
        }
        // Positions of the speakers that are active this tick; anything outside it is stopped
        // below.
        Set<BlockPos> playing = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            if (!speaker.isActive()) {
                continue;
            }
            BlockPos pos = speaker.getBlockPos().immutable();
            // For playlist "A", song "b.ogg" and start time 1200 this is "A/b.ogg@1200", so any
            // change to one of the three parts gives a new string and a new sound.
            String playback = speaker.getSelectedPlaylist() + "/" + speaker.getSelectedSong() + "@" + speaker.getPlaybackStartGameTime();
            playing.add(pos);
            SpeakerSound sound = SOUNDS.get(pos);
            if (sound != null && !sound.playback.equals(playback)) {
                stop(minecraft, SOUNDS.remove(pos));
                sound = null;
            }
            // A playback already reported as ended or failed is not started again, which keeps a
            // bad file from being retried and reported every tick.
            if (sound == null && !playback.equals(REPORTED.get(pos))) {
                sound = start(minecraft, speaker, playback);
            }
            if (sound != null && !sound.stream.isRecoverable()
                    && (sound.stream.hasFailed() || !minecraft.getSoundManager().isActive(sound))) {
                // A failed stream is reported at once; a finished one once its last audio played.
                report(pos, speaker.getSelectedSong(), sound.stream.hasFailed());
                REPORTED.put(pos, playback);
                stop(minecraft, SOUNDS.remove(pos));
            }
        }
        // Sounds of speakers that went inactive or unloaded this tick are stopped and dropped.
        for (Iterator<Map.Entry<BlockPos, SpeakerSound>> iterator = SOUNDS.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<BlockPos, SpeakerSound> entry = iterator.next();
            if (!playing.contains(entry.getKey())) {
                stop(minecraft, entry.getValue());
                iterator.remove();
            }
        }
        // Keeps report marks only for speakers still playing, so once the server stops a speaker
        // the same playback can start again later.
        REPORTED.keySet().retainAll(playing);
    }

    /**
     * Stops every sound, closes its stream and forgets all report marks.
     */
    public static void clearAll() {
        Minecraft minecraft = Minecraft.getInstance();
        SOUNDS.values().forEach(sound -> stop(minecraft, sound));
        SOUNDS.clear();
        REPORTED.clear();
    }

    /**
     * Opens the song and registers the sound before handing it to the sound manager; on any
     * failure it reports once and returns null, so the caller skips this speaker.
     */
    private static SpeakerSound start(Minecraft minecraft, StageBoxSpeakerBlockEntity speaker, String playback) {
        BlockPos pos = speaker.getBlockPos().immutable();
        Path song = StageBoxMusicLibrary.resolveSong(speaker.getSelectedPlaylist(), speaker.getSelectedSong());
        StageBoxOggAudioStream stream;
        try {
            // A song that does not resolve takes the same failure path as a file that cannot be
            // opened.
            if (song == null) {
                throw new IOException("Song outside the music folder");
            }
            stream = new StageBoxOggAudioStream(Files.newInputStream(song), speaker.getPlaybackTicks());
        } catch (IOException exception) {
            LOGGER.warn("Could not play {} on the speaker at {}: {}", song, pos, exception.toString());
            report(pos, speaker.getSelectedSong(), true);
            REPORTED.put(pos, playback);
            return null;
        }
        SpeakerSound sound = new SpeakerSound(speaker, stream, playback);
        SOUNDS.put(pos, sound);
        minecraft.getSoundManager().play(sound);
        return sound;
    }

    /**
     * Marks the instance stopped, asks the sound manager to stop it, then closes the stream; a
     * close failure is only logged.
     */
    private static void stop(Minecraft minecraft, SpeakerSound sound) {
        sound.finish();
        minecraft.getSoundManager().stop(sound);
        try {
            sound.stream.close();
        } catch (IOException exception) {
            LOGGER.debug("Could not close a StageBox stream", exception);
        }
    }

    /**
     * The failed flag picks the error packet, otherwise the ended packet; both carry the position
     * and song path.
     */
    private static void report(BlockPos pos, String songPath, boolean failed) {
        StageBoxNetwork.sendToServer(failed
                ? new SpeakerPlaybackErrorPacket(pos, songPath)
                : new SpeakerPlaybackEndedPacket(pos, songPath));
    }

    /**
     * Sits at the speaker's centre and takes its volume every tick; its audio is the decoded
     * stream rather than a sound file.
     */
    private static final class SpeakerSound extends AbstractTickableSoundInstance {
        /**
         * Held so the volume can be read again on every sound tick.
         */
        private final StageBoxSpeakerBlockEntity speaker;
        private final StageBoxOggAudioStream stream;
        private final String playback;

        private SpeakerSound(StageBoxSpeakerBlockEntity speaker, StageBoxOggAudioStream stream, String playback) {
            super(SPEAKER_SOUND);
            this.speaker = speaker;
            this.stream = stream;
            this.playback = playback;
            BlockPos pos = speaker.getBlockPos();
            this.x = pos.getX() + 0.5D;
            this.y = pos.getY() + 0.5D;
            this.z = pos.getZ() + 0.5D;
            this.volume = speaker.getVolumeScale();
            this.looping = false;
        }

        @Override
        public void tick() {
            // Volume changes on the speaker reach the playing sound within a tick.
            this.volume = this.speaker.getVolumeScale();
        }

        @Override
        public CompletableFuture<AudioStream> getStream(boolean looping) {
            // Hands over the one stream opened in start; the looping argument is ignored because
            // the sound never loops.
            return CompletableFuture.completedFuture(this.stream);
        }

        /**
         * Exposes the protected stop() of the instance so the outer class can mark it done.
         */
        private void finish() {
            stop();
        }
    }
}
