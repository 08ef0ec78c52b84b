/*
 * Sends new settings for one spark fountain from the speaker screen to the server. handle hands
 * SpeakerTabPackets.control the network's fountain list, how to apply the settings and how to
 * rebuild the list. A fountain at devicePos is changed only when it is on the network of the
 * speaker whose menu the sender has open.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spark.SparkFountainSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Applies the settings to one fountain of the speaker's network, then answers with the refreshed list. */
public record SpeakerSparkFountainControlPacket(BlockPos speakerPos, BlockPos devicePos, SparkFountainSettings settings) {
	public static void encode(SpeakerSparkFountainControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		// The settings layout comes from SparkFountainPacketCodec and is shared with the fountain
		// list packet.
		SparkFountainPacketCodec.writeSettings(buffer, packet.settings);
	}

	public static SpeakerSparkFountainControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSparkFountainControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SparkFountainPacketCodec.readSettings(buffer));
	}

	public static void handle(SpeakerSparkFountainControlPacket packet, IPayloadContext context) {
		// The speaker's position and play state are passed with the settings. The sender gets the
		// refreshed list even when no fountain matched devicePos.
		context.enqueueWork(() -> SpeakerTabPackets.control((ServerPlayer) context.player(), packet.speakerPos, packet.devicePos,
				StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::sparkFountains,
				(device, speaker) -> device.applySettings(packet.settings, speaker.getBlockPos(), speaker.isActive()),
				SpeakerSparkFountainListPacket::create));
	}
}
