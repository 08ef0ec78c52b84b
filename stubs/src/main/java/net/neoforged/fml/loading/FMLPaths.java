// Stand-in for NeoForge's FMLPaths: the game's folders; the stand-in host points GAMEDIR at the running game's folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".");

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
