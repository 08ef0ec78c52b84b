// Stand-in for the game's ServerLevel.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(ResourceKey<Level> dimension, Path worldFolder) {
        super(false, dimension);
        // Each level builds its own server over the folder here; in the game every level shares
        // one server.
        this.server = new MinecraftServer(worldFolder);
        this.dataStorage = new SavedDataStorage(DimensionType.getStorageFolder(dimension, worldFolder).resolve("data"), this);
    }

    public MinecraftServer getServer() { return server; }
    public SavedDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    public void save() { dataStorage.saveAndJoin(); }
}
