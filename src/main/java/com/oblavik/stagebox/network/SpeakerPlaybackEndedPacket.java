package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by a client whose stream of the speaker's song ran out; the server stops the speaker's
 * network if it still plays that song.
 */
public record SpeakerPlaybackEndedPacket(BlockPos speakerPos, String songPath) {
    private static final int MAX_SONG_PATH_LENGTH = 1024;

    public static void encode(SpeakerPlaybackEndedPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.speakerPos);
        buffer.writeUtf(packet.songPath, MAX_SONG_PATH_LENGTH);
    }

    public static SpeakerPlaybackEndedPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerPlaybackEndedPacket(buffer.readBlockPos(), buffer.readUtf(MAX_SONG_PATH_LENGTH));
    }

    public static void handle(SpeakerPlaybackEndedPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> stopSong((ServerPlayer) context.player(), packet.speakerPos, packet.songPath));
    }

    /**
     * Shared with SpeakerPlaybackErrorPacket: both stop the song the player's client reported.
     */
    static void stopSong(ServerPlayer player, BlockPos speakerPos, String songPath) {
        if (player == null || !player.level().hasChunkAt(speakerPos)
                || !(player.level().getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)
                || !speaker.isPlaying()) {
            return;
        }
        speaker.stopSongForConnectedNetwork(songPath);
        StageBoxDevicePackets.broadcastOpenMenus(player.level());
    }
}
