package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Applies the settings to one machine of the speaker's network, with the speaker as its
 * controller, then answers with the refreshed list.
 */
public record SpeakerSmokeMachineControlPacket(BlockPos speakerPos, BlockPos devicePos, SmokeMachineSettings settings) {
	public static void encode(SpeakerSmokeMachineControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		SmokeMachinePacketCodec.writeSettings(buffer, packet.settings);
	}

	public static SpeakerSmokeMachineControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSmokeMachineControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SmokeMachinePacketCodec.readSettings(buffer));
	}

	public static void handle(SpeakerSmokeMachineControlPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	/**
	 * Ignored unless the sender has this speaker's menu open; a device that is not on the
	 * speaker's network is left alone, but the list is still sent.
	 */
	private static void handleOnServer(SpeakerSmokeMachineControlPacket packet, ServerPlayer player) {
		if (player == null
				|| !(player.containerMenu instanceof StageBoxSpeakerMenu menu)
				|| !menu.getBlockPos().equals(packet.speakerPos)
				|| !(player.level().getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
			return;
		}
		for (SmokeMachineBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).smokeMachines()) {
			if (device.getBlockPos().equals(packet.devicePos)) {
				device.applySettings(packet.settings, speaker.getBlockPos(), speaker.isActive());
				StageBoxDevicePackets.broadcastOpenMenus(player.level());
				break;
			}
		}
		StageBoxNetwork.sendToPlayer(player, SpeakerSmokeMachineListPacket.create(speaker));
	}
}
