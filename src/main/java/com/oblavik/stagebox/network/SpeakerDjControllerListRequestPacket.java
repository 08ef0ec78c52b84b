/*
 * Request packet for a speaker's DJ controller list, carrying only the speaker position. On the
 * server, handle builds the list through SpeakerTabPackets.answer. Controllers on the speaker's
 * wire network come first, marked connected, with their playing state. Loaded controllers that
 * follow this speaker from off the network come after, marked not connected.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Asks for the DJ controllers of a speaker: those on its network (connected) and those that follow
 * it while off the network.
 */
public record SpeakerDjControllerListRequestPacket(BlockPos speakerPos) {
	/**
	 * Only the position is sent; decode reads it back in the same form.
	 */
	public static void encode(SpeakerDjControllerListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerDjControllerListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerDjControllerListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerDjControllerListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, true, speaker -> {
			// The ordered set keeps the network's order for the list and gives quick lookups for
			// the check below.
			Set<DjControllerBlockEntity> connected = new LinkedHashSet<>(StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).djControllers());
			List<SpeakerDjControllerListPacket.DjControllerSnapshot> controllers = new ArrayList<>();
			for (DjControllerBlockEntity controller : connected) {
				controllers.add(new SpeakerDjControllerListPacket.DjControllerSnapshot(controller.getBlockPos(), true, controller.isPlaying()));
			}
			// Scans every loaded controller of the level, not just nearby ones.
			for (DjControllerBlockEntity controller : DjControllerBlockEntity.getLoadedControllers(speaker.getLevel())) {
				// A controller that follows the speaker but is also on the network is skipped
				// here, so it appears once, as connected.
				if (!connected.contains(controller) && speaker.getBlockPos().equals(controller.getFollowedSpeakerPos())) {
					controllers.add(new SpeakerDjControllerListPacket.DjControllerSnapshot(controller.getBlockPos(), false, controller.isPlaying()));
				}
			}
			return new SpeakerDjControllerListPacket(speaker.getBlockPos(), controllers);
		});
	}
}
