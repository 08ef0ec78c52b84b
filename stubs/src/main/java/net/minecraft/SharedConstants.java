// Stand-in for the game's SharedConstants.
package net.minecraft;

public final class SharedConstants {
    /**
     * Always data version 1, not the game's own.
     */
    public static GameVersion getCurrentVersion() { return new GameVersion(new DataVersion(1)); }

    public record GameVersion(DataVersion dataVersion) {
    }

    public record DataVersion(int version) {
    }
}
