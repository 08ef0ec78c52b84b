package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** What the speaker screen's device tabs' packets share. */
final class SpeakerTabPackets {
	private static final int MAX_ENTRIES = 256;

	private SpeakerTabPackets() {
	}

	/** The speaker at that position when the player's open menu is that speaker's, else null. */
	@Nullable
	static StageBoxSpeakerBlockEntity menuSpeaker(@Nullable ServerPlayer player, BlockPos speakerPos) {
		return player != null && player.containerMenu instanceof StageBoxSpeakerMenu menu && menu.getBlockPos().equals(speakerPos)
				&& player.level().getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker ? speaker : null;
	}

	/** Answers a tab's list request with the list of the sender's open speaker. */
	static void answer(IPayloadContext context, BlockPos speakerPos, boolean stillValid, Function<StageBoxSpeakerBlockEntity, Object> list) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			StageBoxSpeakerBlockEntity speaker = stillValid ? SpeakerLedScreenListRequestPacket.openSpeaker(player, speakerPos) : menuSpeaker(player, speakerPos);
			if (speaker != null) {
				StageBoxNetwork.sendToPlayer(player, list.apply(speaker));
			}
		});
	}

	/**
	 * Applies to the device at devicePos when it is on the open speaker's network, with the speaker
	 * as controller; then answers with the refreshed list, even when no device matched.
	 */
	static <D extends BlockEntity> void control(@Nullable ServerPlayer player, BlockPos speakerPos, BlockPos devicePos,
			Function<StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot, List<D>> devices,
			BiConsumer<D, StageBoxSpeakerBlockEntity> apply, Function<StageBoxSpeakerBlockEntity, Object> list) {
		StageBoxSpeakerBlockEntity speaker = menuSpeaker(player, speakerPos);
		if (speaker == null) {
			return;
		}
		for (D device : devices.apply(StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker))) {
			if (device.getBlockPos().equals(devicePos)) {
				apply.accept(device, speaker);
				StageBoxDevicePackets.broadcastOpenMenus(player.level());
				break;
			}
		}
		StageBoxNetwork.sendToPlayer(player, list.apply(speaker));
	}

	/** A longer list sends only its first 256 entries. */
	static <T> void writeList(FriendlyByteBuf buffer, List<T> list, BiConsumer<FriendlyByteBuf, T> writer) {
		int count = Math.min(list.size(), MAX_ENTRIES);
		buffer.writeVarInt(count);
		list.subList(0, count).forEach(entry -> writer.accept(buffer, entry));
	}

	static <T> List<T> readList(FriendlyByteBuf buffer, Function<FriendlyByteBuf, T> reader) {
		int count = Math.min(buffer.readVarInt(), MAX_ENTRIES);
		List<T> list = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			list.add(reader.apply(buffer));
		}
		return list;
	}
}
