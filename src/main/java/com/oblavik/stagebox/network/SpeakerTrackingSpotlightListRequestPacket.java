package com.oblavik.stagebox.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by the speaker screen's tab; answered with the spotlight list while the sender has that speaker's menu open. */
public record SpeakerTrackingSpotlightListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerTrackingSpotlightListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerTrackingSpotlightListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerTrackingSpotlightListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerTrackingSpotlightListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, false, SpeakerTrackingSpotlightListPacket::create);
	}
}
