/*
 * Carries, from server to client, one row per LED screen group on a speaker's wired network: the
 * group's root position, its screen count and the root screen's settings.
 * SpeakerLedScreenListRequestPacket.list builds it on the server. encode writes the speaker
 * position, then the rows through SpeakerTabPackets' list helpers. handle queues the decoded
 * packet for the client handler on the main thread.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenSettings;
import com.oblavik.stagebox.client.StageBoxClientPacketHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The LED screen groups on a speaker's network: each group's root, size and settings. */
public record SpeakerLedScreenListPacket(BlockPos speakerPos, List<LedScreenSnapshot> screens) {
	/**
	 * Fixes the position and stores an unmodifiable copy of the rows, so a mutable position or
	 * list the caller keeps changing cannot alter the packet afterwards. List.copyOf throws on a
	 * null row.
	 */
	public SpeakerLedScreenListPacket {
		speakerPos = speakerPos.immutable();
		screens = List.copyOf(screens);
	}

	public static void encode(SpeakerLedScreenListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// At most 256 rows are written and read back. Each row is its position, then the group
		// size as a VarInt, then the settings, in the same order decode reads them.
		SpeakerTabPackets.writeList(buffer, packet.screens, (out, snapshot) -> {
			out.writeBlockPos(snapshot.pos());
			out.writeVarInt(snapshot.groupSize());
			writeSettings(out, snapshot.settings());
		});
	}

	public static SpeakerLedScreenListPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerLedScreenListPacket(buffer.readBlockPos(),
				SpeakerTabPackets.readList(buffer, in -> new LedScreenSnapshot(in.readBlockPos(), in.readVarInt(), readSettings(in))));
	}

	public static void handle(SpeakerLedScreenListPacket packet, IPayloadContext context) {
		// The client handler runs on the main thread, not on the network thread that decoded the
		// packet.
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleLedScreenList(packet));
	}

	/** Wire form of LED screen settings, in the LedScreenSettings constructor order. */
	static void writeSettings(FriendlyByteBuf buffer, LedScreenSettings settings) {
		// The 256-character limit must match readSettings. The fields after it are read back
		// purely by position, so adding or moving one means changing both methods.
		buffer.writeUtf(settings.text(), 256);
		buffer.writeVarInt(settings.colorRgb());
		buffer.writeVarInt(settings.mode());
		buffer.writeVarInt(settings.speedPercent());
		buffer.writeVarInt(settings.brightnessPercent());
		buffer.writeVarInt(settings.textScalePercent());
		buffer.writeBoolean(settings.screenOn());
		buffer.writeBoolean(settings.syncWithSpeaker());
	}

	static LedScreenSettings readSettings(FriendlyByteBuf buffer) {
		return new LedScreenSettings(buffer.readUtf(256), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
				buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean());
	}

	/** A group: its root position, its number of screens and the root's settings. */
	public record LedScreenSnapshot(BlockPos pos, int groupSize, LedScreenSettings settings) {
		public LedScreenSnapshot {
			pos = pos.immutable();
		}
	}
}
