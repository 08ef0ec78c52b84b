package com.oblavik.stagebox.speaker;

import com.jcraft.jorbis.Info;
import com.jcraft.jorbis.JOrbisException;
import com.jcraft.jorbis.VorbisFile;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The player's own music: {@code <game dir>/stagebox_music}, one subfolder per playlist holding
 * its {@code .ogg} songs. Names coming from clients resolve only to a playlist folder directly in
 * the music folder and a song directly in that playlist.
 */
public final class StageBoxMusicLibrary {
    private static final String MUSIC_DIRECTORY_NAME = "stagebox_music";
    private static final String SONG_EXTENSION = ".ogg";
    private static final Logger LOGGER = LogUtils.getLogger();

    private StageBoxMusicLibrary() {
    }

    private static Path getMusicDirectory() {
        return FMLPaths.GAMEDIR.get().resolve(MUSIC_DIRECTORY_NAME).toAbsolutePath().normalize();
    }

    public static void ensureMusicDirectory() {
        try {
            Files.createDirectories(getMusicDirectory());
        } catch (IOException exception) {
            LOGGER.warn("Could not create the StageBox music folder {}", getMusicDirectory(), exception);
        }
    }

    public static List<String> listPlaylists() {
        return list(getMusicDirectory(), true);
    }

    public static List<String> listSongs(String playlistName) {
        Path playlist = resolvePlaylist(playlistName);
        return playlist == null ? List.of() : list(playlist, false);
    }

    @Nullable
    private static Path resolvePlaylist(String playlistName) {
        return child(getMusicDirectory(), playlistName);
    }

    /**
     * The song's file, or null when the names leave the music folder or do not name an OGG file.
     */
    @Nullable
    public static Path resolveSong(String playlistName, String songPath) {
        Path playlist = resolvePlaylist(playlistName);
        if (playlist == null || songPath == null || !songPath.toLowerCase(Locale.ROOT).endsWith(SONG_EXTENSION)) {
            return null;
        }
        return child(playlist, songPath);
    }

    /** The song's length in game ticks, or 0 when it cannot be read. */
    public static int getSongLengthTicks(String playlistName, String songPath) {
        Path song = resolveSong(playlistName, songPath);
        if (song == null) {
            return 0;
        }
        try {
            return readLengthTicks(song);
        } catch (IOException | JOrbisException exception) {
            LOGGER.warn("Could not read the length of {}", song, exception);
            return 0;
        }
    }

    /** The song's total samples over its sample rate, read by jorbis. */
    private static int readLengthTicks(Path song) throws IOException, JOrbisException {
        VorbisFile file = new VorbisFile(song.toString());
        Info info = file.getInfo(0);
        long samples = file.pcm_total(-1);
        if (info == null || info.rate <= 0 || samples < 0L) {
            throw new IOException("Not an Ogg Vorbis file");
        }
        file.close();
        return (int) Math.ceil(samples * 20.0D / info.rate);
    }

    @Nullable
    private static Path child(Path folder, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            Path resolved = folder.resolve(name).normalize();
            return folder.equals(resolved.getParent()) ? resolved : null;
        } catch (InvalidPathException exception) {
            return null;
        }
    }

    /**
     * Sorted names of the folder's subfolders, or of its OGG files; a missing folder lists none.
     */
    private static List<String> list(Path folder, boolean folders) {
        List<String> names = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return names;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(folder)) {
            for (Path entry : entries) {
                String name = entry.getFileName().toString();
                if (folders ? Files.isDirectory(entry)
                        : Files.isRegularFile(entry) && name.toLowerCase(Locale.ROOT).endsWith(SONG_EXTENSION)) {
                    names.add(name);
                }
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not list {}", folder, exception);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
