// Stand-in for the game's MinecraftServer: the world folder and the server thread (the host's one thread: tasks run at once).
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

public record MinecraftServer(Path worldFolder) {
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }
    public void execute(Runnable task) { task.run(); }
}
