/*
 * Client-to-server command from the speaker menu: select, play, stop, set volume, seek, pause or
 * resume. handle queues the work, and handleOnServer then checks that the player has this
 * speaker's menu open and calls the block entity's matching connected-network method. After play,
 * stop, pause or resume, it also calls StageBoxDevicePackets.broadcastOpenMenus for the level.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerActionPacket(
		BlockPos blockPos,
		Action action,
		String playlistName,
		String songPath,
		int volumePercent,
		int playbackTicks,
		int durationTicks) {
	/**
	 * writeUtf and readUtf enforce these limits, so a longer string fails to encode or decode.
	 */
	private static final int MAX_PLAYLIST_LENGTH = 256;
	private static final int MAX_SONG_PATH_LENGTH = 1024;

	public static void encode(SpeakerActionPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.blockPos);
		// writeEnum sends the ordinal, so reordering Action changes the wire format.
		buffer.writeEnum(packet.action);
		buffer.writeUtf(packet.playlistName, MAX_PLAYLIST_LENGTH);
		buffer.writeUtf(packet.songPath, MAX_SONG_PATH_LENGTH);
		buffer.writeVarInt(packet.volumePercent);
		buffer.writeVarInt(packet.playbackTicks);
		buffer.writeVarInt(packet.durationTicks);
	}

	public static SpeakerActionPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerActionPacket(
				buffer.readBlockPos(),
				buffer.readEnum(Action.class),
				buffer.readUtf(MAX_PLAYLIST_LENGTH),
				buffer.readUtf(MAX_SONG_PATH_LENGTH),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt());
	}

	public static void handle(SpeakerActionPacket packet, IPayloadContext context) {
		// The cast assumes the context player is a ServerPlayer. The null check below covers a
		// missing player.
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	private static void handleOnServer(SpeakerActionPacket packet, ServerPlayer player) {
		if (player == null) {
			return;
		}

		// Only the speaker at the open menu's position can be driven by this packet.
		if (!(player.containerMenu instanceof StageBoxSpeakerMenu menu)
				|| !menu.getBlockPos().equals(packet.blockPos)) {
			return;
		}

		if (!(player.level().getBlockEntity(packet.blockPos) instanceof StageBoxSpeakerBlockEntity blockEntity)) {
			return;
		}

		// Each action reads only the fields it needs and ignores the rest. Note that PLAY passes
		// duration before playback position.
		switch (packet.action) {
			case SELECT -> blockEntity.setSelectedSongForConnectedNetwork(packet.playlistName, packet.songPath);
			case PLAY -> blockEntity.playSelectionForConnectedNetwork(
					packet.playlistName,
					packet.songPath,
					packet.durationTicks,
					packet.playbackTicks,
					packet.volumePercent);
			case STOP -> blockEntity.stopPlaybackForConnectedNetwork();
			case VOLUME -> blockEntity.setVolumePercentForConnectedNetwork(packet.volumePercent);
			case SEEK -> blockEntity.seekPlaybackForConnectedNetwork(packet.playbackTicks, packet.durationTicks);
			case PAUSE -> blockEntity.pausePlaybackForConnectedNetwork();
			case RESUME -> blockEntity.resumePlaybackForConnectedNetwork();
		}

		// SELECT, VOLUME and SEEK do not trigger the broadcast. Only play-state changes do.
		if (packet.action == Action.PLAY
				|| packet.action == Action.STOP
				|| packet.action == Action.PAUSE
				|| packet.action == Action.RESUME) {
			StageBoxDevicePackets.broadcastOpenMenus(player.level());
		}
	}

	/**
	 * Sent as ordinals, from SELECT = 0 to RESUME = 6.
	 */
	public enum Action {
		SELECT,
		PLAY,
		STOP,
		VOLUME,
		SEEK,
		PAUSE,
		RESUME
	}
}
