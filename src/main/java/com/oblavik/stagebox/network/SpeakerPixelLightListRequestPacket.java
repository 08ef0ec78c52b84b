/*
 * Answers the speaker screen's request for pixel light groups. handle defers to
 * SpeakerTabPackets.answer with the still-valid check on. list walks the network's pixel light
 * roots and resolves each one to its group.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks for the pixel light groups on the speaker's network. */
public record SpeakerPixelLightListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerPixelLightListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerPixelLightListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerPixelLightListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerPixelLightListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, true, SpeakerPixelLightListRequestPacket::list);
	}

	static SpeakerPixelLightListPacket list(StageBoxSpeakerBlockEntity speaker) {
		List<SpeakerPixelLightListPacket.PixelLightGroupSnapshot> groups = new ArrayList<>();
		for (BlockPos root : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).pixelLightRoots()) {
			// A root for which findComponent returns null adds no row, so the list can be shorter
			// than the network's root count.
			PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(speaker.getLevel(), root);
			if (component != null) {
				// The row takes the component's own root and reads the settings from the level
				// through the component, rather than relying on the position the network reported.
				groups.add(new SpeakerPixelLightListPacket.PixelLightGroupSnapshot(component.rootPos(), component.positions().size(), component.settings(speaker.getLevel())));
			}
		}
		return new SpeakerPixelLightListPacket(speaker.getBlockPos(), groups);
	}
}
