package com.oblavik.stagebox.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by the speaker screen's tab; answered with the machine list while the sender has that speaker's menu open. */
public record SpeakerSmokeMachineListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerSmokeMachineListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerSmokeMachineListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSmokeMachineListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerSmokeMachineListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, false, SpeakerSmokeMachineListPacket::create);
	}
}
