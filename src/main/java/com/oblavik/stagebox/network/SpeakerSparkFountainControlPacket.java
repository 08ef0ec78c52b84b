package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spark.SparkFountainSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Applies the settings to one fountain of the speaker's network, with the speaker as its
 * controller, then answers with the refreshed list.
 */
public record SpeakerSparkFountainControlPacket(BlockPos speakerPos, BlockPos devicePos, SparkFountainSettings settings) {
	public static void encode(SpeakerSparkFountainControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		SparkFountainPacketCodec.writeSettings(buffer, packet.settings);
	}

	public static SpeakerSparkFountainControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSparkFountainControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SparkFountainPacketCodec.readSettings(buffer));
	}

	public static void handle(SpeakerSparkFountainControlPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	/**
	 * Ignored unless the sender has this speaker's menu open; a device that is not on the
	 * speaker's network is left alone, but the list is still sent.
	 */
	private static void handleOnServer(SpeakerSparkFountainControlPacket packet, ServerPlayer player) {
		if (player == null
				|| !(player.containerMenu instanceof StageBoxSpeakerMenu menu)
				|| !menu.getBlockPos().equals(packet.speakerPos)
				|| !(player.level().getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
			return;
		}
		for (SparkFountainBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).sparkFountains()) {
			if (device.getBlockPos().equals(packet.devicePos)) {
				device.applySettings(packet.settings, speaker.getBlockPos(), speaker.isActive());
				StageBoxDevicePackets.broadcastOpenMenus(player.level());
				break;
			}
		}
		StageBoxNetwork.sendToPlayer(player, SpeakerSparkFountainListPacket.create(speaker));
	}
}
