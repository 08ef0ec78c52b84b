/*
 * Sends new settings for one tracking spotlight from the speaker screen to the server. handle
 * gives SpeakerTabPackets.control the network's spotlight list, how to apply the settings and how
 * to rebuild the list. The spotlight at devicePos is changed only when it is on the network of the
 * speaker whose menu the sender has open.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Applies the settings to one spotlight of the speaker's network, then answers with the refreshed list. */
public record SpeakerTrackingSpotlightControlPacket(BlockPos speakerPos, BlockPos devicePos, TrackingSpotlightSettings settings) {
	public static void encode(SpeakerTrackingSpotlightControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		// The settings layout comes from TrackingSpotlightPacketCodec and is shared with the
		// spotlight list packet.
		TrackingSpotlightPacketCodec.writeSettings(buffer, packet.settings);
	}

	public static SpeakerTrackingSpotlightControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerTrackingSpotlightControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), TrackingSpotlightPacketCodec.readSettings(buffer));
	}

	public static void handle(SpeakerTrackingSpotlightControlPacket packet, IPayloadContext context) {
		// The speaker's position and play state go with the settings. The refreshed list,
		// including the current players, is sent even when no spotlight matched.
		context.enqueueWork(() -> SpeakerTabPackets.control((ServerPlayer) context.player(), packet.speakerPos, packet.devicePos,
				StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::spotlights,
				(device, speaker) -> device.applySettings(packet.settings, speaker.getBlockPos(), speaker.isActive()),
				SpeakerTrackingSpotlightListPacket::create));
	}
}
