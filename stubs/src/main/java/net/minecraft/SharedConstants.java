// Stand-in for the game's SharedConstants: the running game's version and data version.
package net.minecraft;

public final class SharedConstants {
    private static final GameVersion CURRENT = new GameVersion("stand-in", new DataVersion(1));

    private SharedConstants() {
    }

    public static GameVersion getCurrentVersion() {
        return CURRENT;
    }

    public record GameVersion(String name, DataVersion dataVersion) {
    }

    public record DataVersion(int version) {
    }
}
