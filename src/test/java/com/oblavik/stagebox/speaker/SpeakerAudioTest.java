/*
 * Checks speaker audio on the client against the tone.ogg resource. It covers the Ogg stream
 * decoder starting at a tick offset and refusing non-Ogg bytes, and the client's end-of-song and
 * missing-song reports stopping playback across the wired network. It also checks that parrots
 * dance only near a playing speaker. Each game test builds its world with
 * SpeakerPlaybackTest.wiredSpeakers and drives it through that class's send helper, which
 * addresses speaker A.
 */
package com.oblavik.stagebox.speaker;

import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.A;
import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.B;
import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.send;
import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.speaker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.client.sound.StageBoxOggAudioStream;
import com.oblavik.stagebox.client.sound.StageBoxParrotDanceManager;
import com.oblavik.stagebox.network.SpeakerActionPacket.Action;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.parrot.Parrot;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class SpeakerAudioTest {
    /**
     * Sums every PCM byte the stream yields from startTicks on, reading 800 bytes at a time until
     * a chunk comes back with nothing remaining; try-with-resources closes the stream even when
     * read throws.
     */
    private static int decodedBytes(int startTicks) throws IOException {
        try (StageBoxOggAudioStream stream = new StageBoxOggAudioStream(
                SpeakerAudioTest.class.getResourceAsStream("/speaker/tone.ogg"), startTicks)) {
            int total = 0;
            for (ByteBuffer chunk = stream.read(800); chunk.hasRemaining(); chunk = stream.read(800)) {
                total += chunk.remaining();
            }
            return total;
        }
    }

    @Test
    void streamDecodesFromTheAskedPosition() throws IOException {
        // 10 ticks of 8 kHz mono 16-bit PCM are 8000 bytes.
        assertEquals(8000, decodedBytes(0) - decodedBytes(10));
        // A hundred zero bytes hold no Ogg header, so the constructor itself throws, before any
        // read.
        assertThrows(IOException.class, () -> new StageBoxOggAudioStream(new ByteArrayInputStream(new byte[100]), 0));
    }

    @Test
    void songEndAndMissingSongReachTheServerAndStopTheNetwork() throws IOException {
        StandInGame game = SpeakerPlaybackTest.wiredSpeakers();
        // Length 0: only the client's end report stops it.
        send(Action.PLAY, "Party", "tone.ogg", 70, 0, 0);
        // tone.ogg lasts 20 ticks, so B is still active after 15 ticks and has stopped by tick 30.
        game.tick(15);
        assertTrue(speaker(game, B).isActive());
        game.tick(15);
        assertFalse(speaker(game, B).isPlaying());

        send(Action.PLAY, "Party", "missing.ogg", 70, 0, 400);
        // The server starts A at once; within two ticks the client's report that the file is
        // missing has stopped B too.
        assertTrue(speaker(game, A).isActive());
        game.tick(2);
        assertFalse(speaker(game, B).isPlaying());
    }

    @Test
    void parrotsDanceOnlyNearPlayingSpeakers() throws IOException {
        StandInGame game = SpeakerPlaybackTest.wiredSpeakers();
        Parrot near = new Parrot(EntityType.PARROT, game.client);
        // The parrots sit 2.5 and 4.5 blocks east of A's block corner, so the dance reach lies
        // between those offsets.
        near.setPos(A.getX() + 2.5D, A.getY(), A.getZ() + 0.5D);
        Parrot far = new Parrot(EntityType.PARROT, game.client);
        far.setPos(A.getX() + 4.5D, A.getY(), A.getZ() + 0.5D);
        game.tick();
        assertFalse(StageBoxParrotDanceManager.isStageBoxMusicNearby(near));

        send(Action.PLAY, "Party", "tone.ogg", 70, 0, 400);
        game.tick();
        assertTrue(StageBoxParrotDanceManager.isStageBoxMusicNearby(near));
        assertFalse(StageBoxParrotDanceManager.isStageBoxMusicNearby(far));
    }
}
