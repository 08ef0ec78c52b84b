/*
 * Sends new settings for one smoke machine from the speaker screen to the server. handle gives
 * SpeakerTabPackets.control the network's machine list, the way to apply the settings and the way
 * to rebuild the list. The machine at devicePos is changed only when it is on the network of the
 * speaker whose menu the sender has open.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Applies the settings to one machine of the speaker's network, then answers with the refreshed list. */
public record SpeakerSmokeMachineControlPacket(BlockPos speakerPos, BlockPos devicePos, SmokeMachineSettings settings) {
	public static void encode(SpeakerSmokeMachineControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		// The settings layout belongs to SmokeMachinePacketCodec, the same one the list packet
		// uses.
		SmokeMachinePacketCodec.writeSettings(buffer, packet.settings);
	}

	public static SpeakerSmokeMachineControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSmokeMachineControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SmokeMachinePacketCodec.readSettings(buffer));
	}

	public static void handle(SpeakerSmokeMachineControlPacket packet, IPayloadContext context) {
		// The speaker's position and current play state go along with the settings. The refreshed
		// list is sent even when no machine matched devicePos.
		context.enqueueWork(() -> SpeakerTabPackets.control((ServerPlayer) context.player(), packet.speakerPos, packet.devicePos,
				StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::smokeMachines,
				(device, speaker) -> device.applySettings(packet.settings, speaker.getBlockPos(), speaker.isActive()),
				SpeakerSmokeMachineListPacket::create));
	}
}
