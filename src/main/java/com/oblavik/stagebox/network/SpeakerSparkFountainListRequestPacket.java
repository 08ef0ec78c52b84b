package com.oblavik.stagebox.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by the speaker screen's tab; answered with the fountain list while the sender has that speaker's menu open. */
public record SpeakerSparkFountainListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerSparkFountainListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerSparkFountainListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSparkFountainListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerSparkFountainListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, false, SpeakerSparkFountainListPacket::create);
	}
}
