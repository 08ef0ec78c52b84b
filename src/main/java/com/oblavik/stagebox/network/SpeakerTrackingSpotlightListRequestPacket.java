package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by the speaker screen's tab; the server answers with the spotlight list of that speaker's
 * network.
 */
public record SpeakerTrackingSpotlightListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerTrackingSpotlightListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerTrackingSpotlightListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerTrackingSpotlightListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerTrackingSpotlightListRequestPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	/**
	 * Answered only while the sender has the speaker menu for this exact position open.
	 */
	private static void handleOnServer(SpeakerTrackingSpotlightListRequestPacket packet, ServerPlayer player) {
		if (player != null
				&& player.containerMenu instanceof StageBoxSpeakerMenu menu
				&& menu.getBlockPos().equals(packet.speakerPos)
				&& player.level().getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
			StageBoxNetwork.sendToPlayer(player, SpeakerTrackingSpotlightListPacket.create(speaker));
		}
	}
}
