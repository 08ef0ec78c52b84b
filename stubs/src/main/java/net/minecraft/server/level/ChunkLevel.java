// Stand-in for the game's ChunkLevel.
package net.minecraft.server.level;

public final class ChunkLevel {
    public static FullChunkStatus fullStatus(int ticketLevel) {
        return ticketLevel <= 31 ? FullChunkStatus.ENTITY_TICKING : ticketLevel == 32 ? FullChunkStatus.BLOCK_TICKING
                : ticketLevel == 33 ? FullChunkStatus.FULL : FullChunkStatus.INACCESSIBLE;
    }
}
