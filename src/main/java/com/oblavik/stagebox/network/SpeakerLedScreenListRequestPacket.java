package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** Asks for the LED screen groups on the speaker's network. */
public record SpeakerLedScreenListRequestPacket(BlockPos speakerPos) {
	public static void encode(SpeakerLedScreenListRequestPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
	}

	public static SpeakerLedScreenListRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerLedScreenListRequestPacket(buffer.readBlockPos());
	}

	public static void handle(SpeakerLedScreenListRequestPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			StageBoxSpeakerBlockEntity speaker = openSpeaker((ServerPlayer) context.player(), packet.speakerPos);
			if (speaker != null) {
				sendList((ServerPlayer) context.player(), speaker);
			}
		});
	}

	/**
	 * The speaker at that position, when the player's open, still valid menu is that speaker's;
	 * otherwise null and the request is ignored.
	 */
	@Nullable
	static StageBoxSpeakerBlockEntity openSpeaker(@Nullable ServerPlayer player, BlockPos speakerPos) {
		if (player == null || !(player.containerMenu instanceof StageBoxSpeakerMenu menu)
				|| !menu.getBlockPos().equals(speakerPos) || !menu.stillValid(player)) {
			return null;
		}
		return player.level().getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker ? speaker : null;
	}

	/** One row per LED screen group on the network, keyed by the group's root. */
	static void sendList(ServerPlayer player, StageBoxSpeakerBlockEntity speaker) {
		Set<BlockPos> roots = new LinkedHashSet<>();
		List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens = new ArrayList<>();
		for (StageLedScreenBlockEntity screen : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).ledScreens()) {
			StageLedScreenBlockEntity.LedScreenGroupInfo info = screen.getCachedGroupInfo();
			if (info != null && roots.add(info.rootPos())
					&& player.level().getBlockEntity(info.rootPos()) instanceof StageLedScreenBlockEntity root) {
				screens.add(new SpeakerLedScreenListPacket.LedScreenSnapshot(info.rootPos(), info.groupSize(), root.getSettings()));
			}
		}
		StageBoxNetwork.sendToPlayer(player, new SpeakerLedScreenListPacket(speaker.getBlockPos(), screens));
	}
}
