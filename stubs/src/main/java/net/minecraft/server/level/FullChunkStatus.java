// Stand-in for the game's FullChunkStatus.
package net.minecraft.server.level;

public enum FullChunkStatus {
    INACCESSIBLE, FULL, BLOCK_TICKING, ENTITY_TICKING;

    public boolean isOrAfter(FullChunkStatus other) {
        return ordinal() >= other.ordinal();
    }
}
