// Stand-in for NeoForge's ChunkTicketLevelUpdatedEvent: a chunk's ticket level changed (lower levels load more).
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public class ChunkTicketLevelUpdatedEvent extends Event {
    private final ServerLevel level;
    private final long chunkPos;
    private final int oldTicketLevel;
    private final int newTicketLevel;
    private final ChunkHolder chunkHolder;

    public ChunkTicketLevelUpdatedEvent(ServerLevel level, long chunkPos, int oldTicketLevel, int newTicketLevel, ChunkHolder chunkHolder) {
        this.level = level;
        this.chunkPos = chunkPos;
        this.oldTicketLevel = oldTicketLevel;
        this.newTicketLevel = newTicketLevel;
        this.chunkHolder = chunkHolder;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public long getChunkPos() {
        return chunkPos;
    }

    public int getOldTicketLevel() {
        return oldTicketLevel;
    }

    public int getNewTicketLevel() {
        return newTicketLevel;
    }

    public ChunkHolder getChunkHolder() {
        return chunkHolder;
    }
}
