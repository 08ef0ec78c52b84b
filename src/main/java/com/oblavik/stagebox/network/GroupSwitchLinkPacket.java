/*
 * Client-to-server request that links a group switch to a set of group IDs. The codec bounds the
 * set and rejects duplicates while decoding. handle applies the set only if the player still has
 * that switch's menu open, then closes the menu on success or shows an overlay message on failure.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.GroupSwitchBlockEntity;
import com.oblavik.stagebox.menu.GroupSwitchMenu;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record GroupSwitchLinkPacket(BlockPos pos, Set<UUID> groupIds) implements CustomPacketPayload {
	public static final Type<GroupSwitchLinkPacket> TYPE =
			new Type<>(StageBox.id("group_switch_link"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GroupSwitchLinkPacket> STREAM_CODEC =
			new StreamCodec<>() {
				@Override
				public GroupSwitchLinkPacket decode(RegistryFriendlyByteBuf buffer) {
					BlockPos pos = buffer.readBlockPos();
					int count = buffer.readVarInt();
					// The count is checked before any UUID is read, so a negative count or one
					// above 256 fails the decode at once.
					if (count < 0 || count > 256) {
						throw new IllegalArgumentException("Invalid linked group count");
					}
					LinkedHashSet<UUID> ids = new LinkedHashSet<>();
					for (int index = 0; index < count; index++) {
						// A repeated UUID fails the whole decode instead of being merged.
						if (!ids.add(buffer.readUUID())) {
							throw new IllegalArgumentException("Duplicate linked group");
						}
					}
					// Set.copyOf returns an unmodifiable set, and its iteration order is not
					// guaranteed to match the read order.
					return new GroupSwitchLinkPacket(pos, Set.copyOf(ids));
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, GroupSwitchLinkPacket value) {
					buffer.writeBlockPos(value.pos);
					// The writer emits whatever size the set has. A set of more than 256 IDs would
					// encode but fail the count check on decode.
					buffer.writeVarInt(value.groupIds.size());
					for (UUID id : value.groupIds) {
						buffer.writeUUID(id);
					}
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(GroupSwitchLinkPacket packet, ServerPlayer player) {
		// The open menu must be for the same position and still valid, and the chunk must be
		// loaded, before the block entity is looked up.
		if (!(player.containerMenu instanceof GroupSwitchMenu menu)
				|| !menu.stillValid(player)
				|| !menu.pos().equals(packet.pos)
				|| !player.level().hasChunkAt(packet.pos)) {
			return;
		}
		if (!(player.level().getBlockEntity(packet.pos) instanceof GroupSwitchBlockEntity groupSwitch)) {
			return;
		}
		if (groupSwitch.link(packet.groupIds)) {
			player.closeContainer();
		} else {
			player.sendOverlayMessage(Component.translatable("gui.stagebox.group_switch.link_failed"));
		}
	}
}
