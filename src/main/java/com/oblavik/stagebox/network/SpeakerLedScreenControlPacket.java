package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** From the speaker's LED tab: sets an LED screen group on the speaker's network. */
public record SpeakerLedScreenControlPacket(BlockPos speakerPos, BlockPos devicePos, LedScreenSettings settings) {
	public static void encode(SpeakerLedScreenControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		SpeakerLedScreenListPacket.writeSettings(buffer, packet.settings);
	}

	public static SpeakerLedScreenControlPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerLedScreenControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SpeakerLedScreenListPacket.readSettings(buffer));
	}

	public static void handle(SpeakerLedScreenControlPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	/** Applies to the group only when one of its screens is on the open speaker's network; then answers with the list. */
	private static void handleOnServer(SpeakerLedScreenControlPacket packet, ServerPlayer player) {
		StageBoxSpeakerBlockEntity speaker = SpeakerLedScreenListRequestPacket.openSpeaker(player, packet.speakerPos);
		if (speaker == null) {
			return;
		}
		for (StageLedScreenBlockEntity screen : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).ledScreens()) {
			StageLedScreenBlockEntity.LedScreenGroupInfo info = screen.getCachedGroupInfo();
			// The tab names a group by its root, which need not touch the wires itself.
			if (screen.getBlockPos().equals(packet.devicePos) || info != null && info.rootPos().equals(packet.devicePos)) {
				StageLedScreenBlockEntity.applySettingsForGroup(screen, packet.settings, speaker.getBlockPos(), speaker.isActive());
				StageBoxDevicePackets.broadcastOpenMenus(player.level());
				StageBoxNetwork.sendToPlayer(player, SpeakerLedScreenListRequestPacket.list(speaker));
				return;
			}
		}
	}
}
