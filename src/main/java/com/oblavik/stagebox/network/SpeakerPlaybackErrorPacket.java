package com.oblavik.stagebox.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by a client that could not open or decode the speaker's song (missing or unreadable
 * file); the server stops the speaker's network if it still plays that song.
 */
public record SpeakerPlaybackErrorPacket(BlockPos speakerPos, String songPath) {
    private static final int MAX_SONG_PATH_LENGTH = 1024;

    public static void encode(SpeakerPlaybackErrorPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.speakerPos);
        buffer.writeUtf(packet.songPath, MAX_SONG_PATH_LENGTH);
    }

    public static SpeakerPlaybackErrorPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerPlaybackErrorPacket(buffer.readBlockPos(), buffer.readUtf(MAX_SONG_PATH_LENGTH));
    }

    public static void handle(SpeakerPlaybackErrorPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> SpeakerPlaybackEndedPacket.stopSong((ServerPlayer) context.player(), packet.speakerPos, packet.songPath));
    }
}
