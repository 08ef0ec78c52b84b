/*
 * Finds a level's saved-data object: the copy already held in the level's storage when there is
 * one, otherwise a one-time import from a file in the older per-dimension layout. The import runs
 * only when no file exists at the current location and a regular file exists at the older one. The
 * decoded object is then registered with the storage. A null result means neither place had data,
 * and the caller must create or load it the normal way.
 */
package com.oblavik.stagebox.device;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up StageBox saved data, falling back to the legacy per-dimension
 * file location when only an old world file exists.
 */
public final class StageBoxSavedData {
    private StageBoxSavedData() {
    }

    @Nullable
    public static <T extends SavedData> T getIfPresent(ServerLevel level, SavedDataType<T> type) {
        SavedDataStorage storage = level.getDataStorage();
        T cached = storage.get(type);
        if (cached != null) {
            return cached;
        }

        Path world = level.getServer().getWorldPath(LevelResource.ROOT);
        Path dimension = DimensionType.getStorageFolder(level.dimension(), world);
        // In the older layout, overworld files sat at the world root, nether files under DIM-1 and
        // end files under DIM1. Any other dimension falls back to its current storage folder.
        Path legacyDimension = level.dimension() == Level.OVERWORLD
            ? world
            : level.dimension() == Level.NETHER
            ? world.resolve("DIM-1")
            : level.dimension() == Level.END ? world.resolve("DIM1") : dimension;
        // The current path is built from the whole identifier, while the older path uses only the
        // identifier's path part.
        Path currentFile = type.id().withSuffix(".dat")
            .resolveAgainst(dimension.resolve("data"));
        Path legacyFile = legacyDimension.resolve("data")
            .resolve(type.id().getPath() + ".dat");
        return loadLegacy(
            storage,
            type,
            level,
            level.registryAccess(),
            currentFile,
            legacyFile
        );
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends SavedData> T loadLegacy(
        SavedDataStorage storage,
        SavedDataType<T> type,
        @Nullable ServerLevel level,
        HolderLookup.Provider registries,
        Path currentFile,
        Path legacyFile
    ) {
        // An existing current file wins even when it is not loaded yet, so older data is never
        // read over newer data. A missing or non-regular older file means there is nothing to
        // import.
        if (Files.exists(currentFile) || !Files.isRegularFile(legacyFile)) {
            return null;
        }
        try {
            // The tag is passed through the type's data-fix type up to the running game's data
            // version before it is decoded.
            CompoundTag root = storage.readTagFromDisk(
                legacyFile,
                type.dataFixType(),
                SharedConstants.getCurrentVersion().dataVersion().version()
            );
            // The payload sits under the "data" key. A decode failure becomes an
            // IllegalStateException naming the file, while read failures are rethrown unchecked
            // below.
            T data = (T) ((Codec) type.codecFactory().create(level))
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), root.get("data"))
                .getOrThrow(error -> new IllegalStateException(
                    "Invalid StageBox saved data " + legacyFile + ": " + error
                ));
            // Registering the result means the next getIfPresent call returns it from storage
            // instead of reading the file again.
            storage.set(type, data);
            return data;
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read legacy StageBox saved data " + legacyFile, exception);
        }
    }
}
