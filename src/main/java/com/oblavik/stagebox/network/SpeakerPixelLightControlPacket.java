/*
 * Receives settings for one pixel light group from the speaker screen and applies them on the
 * server. devicePos may name any light of the group. handleOnServer resolves that light's group
 * and checks that the group's root is on the speaker's wired network. It then applies the settings
 * to the whole group with the speaker as controller, refreshes open device menus, and sends the
 * sender a fresh pixel light list.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** From the speaker's Pixel tab: sets a pixel light group on the speaker's network. */
public record SpeakerPixelLightControlPacket(BlockPos speakerPos, BlockPos devicePos, PixelLightSettings settings) {
	public static void encode(SpeakerPixelLightControlPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		buffer.writeBlockPos(packet.devicePos);
		SpeakerPixelLightListPacket.writeSettings(buffer, packet.settings);
	}

	public static SpeakerPixelLightControlPacket decode(FriendlyByteBuf buffer) {
		// Settings use the wire layout of SpeakerPixelLightListPacket, so the two packets must
		// change together.
		return new SpeakerPixelLightControlPacket(buffer.readBlockPos(), buffer.readBlockPos(), SpeakerPixelLightListPacket.readSettings(buffer));
	}

	public static void handle(SpeakerPixelLightControlPacket packet, IPayloadContext context) {
		// The work is queued onto the server thread before anything in the world is read.
		context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
	}

	/**
	 * Applies to the group only when its root is on the open speaker's network, with the speaker
	 * as controller (a synced group takes the speaker's play state); then answers with the list.
	 */
	private static void handleOnServer(SpeakerPixelLightControlPacket packet, ServerPlayer player) {
		StageBoxSpeakerBlockEntity speaker = SpeakerLedScreenListRequestPacket.openSpeaker(player, packet.speakerPos);
		// Unlike SpeakerTabPackets.control, a rejected request here gets no reply list.
		if (speaker == null) {
			return;
		}
		PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(player.level(), packet.devicePos);
		// The group is found from devicePos and its root is then checked against the network's
		// roots, so this packet leaves unchanged a group that lies off this speaker's network,
		// even when the player names one of its lights.
		if (component == null || !StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).pixelLightRoots().contains(component.rootPos())
				|| !(player.level().getBlockEntity(component.rootPos()) instanceof PixelLightBlockEntity root)) {
			return;
		}
		// A group set to follow the speaker has its active flag replaced by the speaker's current
		// play state. A synced group switched on while the speaker is stopped therefore stays
		// inactive.
		PixelLightSettings settings = packet.settings.syncWithSpeaker() ? packet.settings.withActive(speaker.isActive()) : packet.settings;
		PixelLightBlockEntity.applySettingsForGroup(root, settings, speaker.getBlockPos());
		StageBoxDevicePackets.broadcastOpenMenus(player.level());
		StageBoxNetwork.sendToPlayer(player, SpeakerPixelLightListRequestPacket.list(speaker));
	}
}
