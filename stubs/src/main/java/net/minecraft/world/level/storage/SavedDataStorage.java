// Stand-in for the game's SavedDataStorage: in memory and in files <data>/<ns>/<path>.dat (Java-serialized tags).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    private final Path dataFolder;
    private final ServerLevel level;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public SavedDataStorage(Path dataFolder, ServerLevel level) {
        this.dataFolder = dataFolder;
        this.level = level;
    }

    private Path file(SavedDataType<?> type) { return type.id().withSuffix(".dat").resolveAgainst(dataFolder); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        if (!cache.containsKey(type) && Files.isRegularFile(file(type))) {
            try {
                CompoundTag root = readTagFromDisk(file(type), type.dataFixType(), 0);
                set(type, type.codecFactory().create(level).parse(NbtOps.INSTANCE, root.get("data")).getOrThrow());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return (T) cache.get(type);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        if (get(type) == null) {
            set(type, type.constructor().get());
        }
        return get(type);
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) { cache.put(type, data); }

    /**
     * The data-fix type and version are ignored and no update is applied, unlike the game, which
     * reads compressed NBT and runs it through the data fixers.
     */
    public CompoundTag readTagFromDisk(Path file, DataFixTypes dataFixType, int currentVersion) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return (CompoundTag) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", ((Codec<SavedData>) type.codec()).encode(data));
                try {
                    Files.createDirectories(file(type).getParent());
                    try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file(type)))) {
                        out.writeObject(root);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                data.setDirty(false);
            }
        });
    }
}
