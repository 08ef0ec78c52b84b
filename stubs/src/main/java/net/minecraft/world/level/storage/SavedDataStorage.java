// Stand-in for the game's SavedDataStorage: saved data kept in memory and in files <data folder>/<ns>/<path>.dat.
// A file holds the stand-in's own tag format: the root tag ("data" and "DataVersion") in Java serialization.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class SavedDataStorage {
    private final Path dataFolder;
    private final ServerLevel level;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public SavedDataStorage(Path dataFolder, ServerLevel level) {
        this.dataFolder = dataFolder;
        this.level = level;
    }

    private Path file(SavedDataType<?> type) {
        return type.id().withSuffix(".dat").resolveAgainst(dataFolder);
    }

    /** The held instance, else the one read from its file, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null && Files.isRegularFile(file(type))) {
            try {
                CompoundTag root = readTagFromDisk(file(type), type.dataFixType(), SharedConstants.getCurrentVersion().dataVersion().version());
                Codec<T> codec = type.codecFactory().create(level);
                data = codec.parse(NbtOps.INSTANCE, root.get("data")).getOrThrow(error -> new IllegalStateException(file(type) + ": " + error));
                cache.put(type, data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
    }

    /** Reads a root tag written by this storage (the stand-in has no data fixers: the data version is not changed). */
    public CompoundTag readTagFromDisk(Path file, @Nullable DataFixTypes dataFixType, int currentVersion) throws IOException {
        try (InputStream in = Files.newInputStream(file); ObjectInputStream objects = new ObjectInputStream(in)) {
            return (CompoundTag) objects.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Not a saved data file: " + file, e);
        }
    }

    /** Writes every dirty instance to its file. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                write(file(type), ((Codec<SavedData>) type.codecFactory().create(level)).encode(data));
                data.setDirty(false);
            }
        });
    }

    /** Writes a root tag {data, DataVersion} in the stand-in's file format. */
    private static void write(Path file, net.minecraft.nbt.Tag data) {
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().dataVersion().version());
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file); ObjectOutputStream objects = new ObjectOutputStream(out)) {
                objects.writeObject(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
