// Stand-in for the game's MinecraftServer: the world folder and the server thread's task queue (one thread here).
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    /** Runs the task on the server thread: the host has one thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
