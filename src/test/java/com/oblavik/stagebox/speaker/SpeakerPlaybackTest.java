/*
 * Tests speaker control sent from the client: menu transport actions, the music tab's widgets,
 * playback ending at its length, and the music library's listing and path checks. Its static
 * helpers build speaker A wired to B with C left unwired and read server-side speaker entities.
 * They also send every SpeakerActionPacket to A, so any change on B shows that the server passed
 * the action along the wire. SpeakerAudioTest and SpeakerSyncTest reuse these helpers.
 */
package com.oblavik.stagebox.speaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageBoxSpeakerBlock;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.network.SpeakerActionPacket;
import com.oblavik.stagebox.network.SpeakerActionPacket.Action;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.pixel.PixelLightGroupTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

public class SpeakerPlaybackTest {
    static final BlockPos A = PixelLightGroupTest.SPEAKER;
    static final BlockPos B = new BlockPos(0, 64, 8);
    static final BlockPos C = new BlockPos(6, 64, 4);

    /** The wired speaker A wired on to B; C on its own. */
    static StandInGame wiredSpeakers() throws IOException {
        // Adds one red wire at (0, 64, 7), next to B at (0, 64, 8), extending the run that
        // PixelLightGroupTest.wiredSpeaker leaves; C at (6, 64, 4) gets no wire.
        StandInGame game = PixelLightGroupTest.wiredSpeaker();
        assertTrue(game.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(0, 64, 7), Direction.NORTH));
        for (BlockPos pos : List.of(B, C)) {
            assertTrue(game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos, Direction.NORTH));
        }
        return game;
    }

    static StageBoxSpeakerBlockEntity speaker(StandInGame game, BlockPos pos) {
        // Reads the server's copy, so assertions see the state the packets changed; a non-speaker
        // block entity fails the cast.
        return (StageBoxSpeakerBlockEntity) game.server.getBlockEntity(pos);
    }

    public static void send(Action action, String playlist, String song, int volume, int ticks, int duration) {
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(A, action, playlist, song, volume, ticks, duration));
    }

    /**
     * Short form for transport actions: empty playlist and song, volume 0, duration 400; ticks
     * carries the seek target.
     */
    public static void send(Action action, int ticks) {
        send(action, "", "", 0, ticks, 400);
    }

    @Test
    void menuActionsReachEveryWiredSpeaker() throws IOException {
        StandInGame game = wiredSpeakers();
        send(Action.PLAY, "Party", "tone.ogg", 60, 0, 400);
        for (BlockPos pos : List.of(A, B)) {
            // PLAY sets both the entity's active flag and the ACTIVE block state on A and B with
            // no tick in between.
            assertTrue(speaker(game, pos).isActive());
            assertTrue(game.server.getBlockState(pos).getValue(StageBoxSpeakerBlock.ACTIVE));
        }
        send(Action.PAUSE, 0);
        game.tick(3);
        send(Action.SEEK, 100);
        // VOLUME must leave the position alone, since its ticks of 0 would otherwise undo the SEEK
        // to 100 asserted below.
        send(Action.VOLUME, "", "", 25, 0, 0);
        for (BlockPos pos : List.of(A, B)) {
            // Paused means isPlaying stays true while isActive and ACTIVE go false.
            assertTrue(speaker(game, pos).isPlaying() && !speaker(game, pos).isActive());
            assertFalse(game.server.getBlockState(pos).getValue(StageBoxSpeakerBlock.ACTIVE));
            assertEquals(100, speaker(game, pos).getPlaybackTicks());
            assertEquals(25, speaker(game, pos).getVolumePercent());
        }
        send(Action.RESUME, 0);
        assertTrue(speaker(game, B).isActive());
        send(Action.STOP, 0);
        assertFalse(speaker(game, B).isPlaying());
        // C was never wired, so STOP finds it idle.
        assertFalse(speaker(game, C).isPlaying());
    }

    @Test
    void musicTabPlaysTheChosenSongWithItsLength() throws IOException {
        StandInGame game = wiredSpeakers();
        game.clickWidget("Party");
        game.clickWidget("tone.ogg");
        game.clickWidget("Play");
        assertEquals("tone.ogg", speaker(game, A).getSelectedSong());
        // 20 ticks is tone.ogg's measured length, which the library reports too, so Play sends the
        // song's own length as duration.
        assertEquals(20, speaker(game, A).getDurationTicks());
        game.clickWidget("Stop");
        assertFalse(speaker(game, B).isPlaying());
    }

    @Test
    void playbackEndsAtItsLength() throws IOException {
        StandInGame game = wiredSpeakers();
        send(Action.PLAY, "Party", "tone.ogg", 70, 0, 5);
        // Duration 5: four ticks leave B active, and the fifth ends playback and clears ACTIVE.
        game.tick(4);
        assertTrue(speaker(game, B).isActive());
        game.tick();
        assertFalse(speaker(game, B).isPlaying());
        assertFalse(game.server.getBlockState(B).getValue(StageBoxSpeakerBlock.ACTIVE));
    }

    @Test
    void libraryListsPlaylistsAndSongsAndRefusesPathsOutside() throws IOException {
        StandInGame game = wiredSpeakers();
        Path music = game.gameDir.resolve("stagebox_music");
        Files.writeString(music.resolve("Party/notes.txt"), "not a song");
        Files.copy(music.resolve("Party/tone.ogg"), music.resolve("loose.ogg"));
        Files.writeString(Files.createDirectories(music.resolve("Chill")).resolve("broken.ogg"), "not a song");
        // Playlists come back sorted by name; Chill is listed though its one file is broken, and
        // loose.ogg at the root is not a playlist.
        assertEquals(List.of("Chill", "Party"), StageBoxMusicLibrary.listPlaylists());
        // notes.txt sits in Party yet is not listed as a song.
        assertEquals(List.of("tone.ogg"), StageBoxMusicLibrary.listSongs("Party"));
        assertEquals(20, StageBoxMusicLibrary.getSongLengthTicks("Party", "tone.ogg"));
        // Files that do not decode as Ogg give length 0 instead of an error.
        assertEquals(0, StageBoxMusicLibrary.getSongLengthTicks("Party", "notes.txt"));
        assertEquals(0, StageBoxMusicLibrary.getSongLengthTicks("Chill", "broken.ogg"));
        assertNull(StageBoxMusicLibrary.resolveSong("Party", "../loose.ogg"));
        // Even though .. plus stagebox_music/loose.ogg names a real file, the request is refused
        // and A never starts.
        send(Action.PLAY, "..", "stagebox_music/loose.ogg", 70, 0, 20);
        assertFalse(speaker(game, A).isPlaying());
    }
}
