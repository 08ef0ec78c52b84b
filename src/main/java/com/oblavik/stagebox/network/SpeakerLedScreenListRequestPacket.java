/*
 * Handles a client's request for the LED screen rows of the speaker whose menu it has open, and
 * builds the reply. handle passes list to SpeakerTabPackets.answer with the still-valid check on,
 * so the reply is built on the server thread only when openSpeaker finds the speaker. openSpeaker
 * also gates the pixel light control packet.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks for the LED screen groups on the speaker's network. */
public record SpeakerLedScreenListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerLedScreenListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerLedScreenListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerLedScreenListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerLedScreenListRequestPacket packet, IPayloadContext context) {
		SpeakerTabPackets.answer(context, packet.speakerPos, true, SpeakerLedScreenListRequestPacket::list);
	}

	/** As SpeakerTabPackets.menuSpeaker, when the menu is also still valid. */
	@Nullable
	static StageBoxSpeakerBlockEntity openSpeaker(@Nullable ServerPlayer player, BlockPos speakerPos) {
		StageBoxSpeakerBlockEntity speaker = SpeakerTabPackets.menuSpeaker(player, speakerPos);
		// player cannot be null here: menuSpeaker returns a speaker only for a non-null player,
		// and && stops before containerMenu is read.
		return speaker != null && player.containerMenu.stillValid(player) ? speaker : null;
	}

	/** One row per LED screen group on the network, keyed by the group's root. */
	static SpeakerLedScreenListPacket list(StageBoxSpeakerBlockEntity speaker) {
		// Several screens of one group share its root, so the set lets only the first screen seen
		// from each group add a row, and its insertion order keeps rows in network order. Example:
		// screens A, B and C of a group rooted at A, then a lone screen D, give two rows: A with
		// size 3 and D with size 1.
		Set<BlockPos> roots = new LinkedHashSet<>();
		List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens = new ArrayList<>();
		for (StageLedScreenBlockEntity screen : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).ledScreens()) {
			StageLedScreenBlockEntity.LedScreenGroupInfo info = screen.getCachedGroupInfo();
			// The root joins the set before its block entity is checked, so a root that is not an
			// LED screen is skipped for every later screen of that group too. A screen with no
			// cached group info adds nothing.
			if (info != null && roots.add(info.rootPos())
					&& speaker.getLevel().getBlockEntity(info.rootPos()) instanceof StageLedScreenBlockEntity root) {
				screens.add(new SpeakerLedScreenListPacket.LedScreenSnapshot(info.rootPos(), info.groupSize(), root.getSettings()));
			}
		}
		return new SpeakerLedScreenListPacket(speaker.getBlockPos(), screens);
	}
}
