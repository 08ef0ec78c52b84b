// Stand-in for the game's ChunkLevel: ticket levels to chunk statuses (lower is more loaded).
package net.minecraft.server.level;

public final class ChunkLevel {
    public static final int ENTITY_TICKING_LEVEL = 31;
    public static final int BLOCK_TICKING_LEVEL = 32;
    public static final int FULL_CHUNK_LEVEL = 33;

    private ChunkLevel() {
    }

    public static FullChunkStatus fullStatus(int ticketLevel) {
        if (ticketLevel <= ENTITY_TICKING_LEVEL) {
            return FullChunkStatus.ENTITY_TICKING;
        }
        if (ticketLevel == BLOCK_TICKING_LEVEL) {
            return FullChunkStatus.BLOCK_TICKING;
        }
        return ticketLevel == FULL_CHUNK_LEVEL ? FullChunkStatus.FULL : FullChunkStatus.INACCESSIBLE;
    }
}
