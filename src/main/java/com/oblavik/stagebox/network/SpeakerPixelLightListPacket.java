/*
 * Carries, from server to client, one row per pixel light group on a speaker's network: the root
 * position, the number of lights and the group's settings. SpeakerPixelLightListRequestPacket.list
 * builds the rows. They are written after the speaker position through SpeakerTabPackets' list
 * helpers, which cap them at 256, and handle passes them to the client handler on the main thread.
 * writeSettings and readSettings also carry the settings of SpeakerPixelLightControlPacket, so one
 * layout serves both packets.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.pixel.PixelLightSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pixel light groups on a speaker's network: each group's root, size and settings. */
public record SpeakerPixelLightListPacket(BlockPos speakerPos, List<PixelLightGroupSnapshot> groups) {
	/**
	 * Fixes the position and stores an unmodifiable copy of the rows. A null row throws.
	 */
	public SpeakerPixelLightListPacket {
		speakerPos = speakerPos.immutable();
		groups = List.copyOf(groups);
	}

	public static void encode(SpeakerPixelLightListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// Each row is its root, then its light count as a VarInt, then the settings, matching the
		// order decode reads.
		SpeakerTabPackets.writeList(buffer, packet.groups, (out, snapshot) -> {
			out.writeBlockPos(snapshot.rootPos());
			out.writeVarInt(snapshot.pixelCount());
			writeSettings(out, snapshot.settings());
		});
	}

	public static SpeakerPixelLightListPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerPixelLightListPacket(buffer.readBlockPos(),
				SpeakerTabPackets.readList(buffer, in -> new PixelLightGroupSnapshot(in.readBlockPos(), in.readVarInt(), readSettings(in))));
	}

	public static void handle(SpeakerPixelLightListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handlePixelLightList(packet));
	}

	/** Wire form of pixel light settings, in the PixelLightSettings constructor order. */
	static void writeSettings(FriendlyByteBuf buffer, PixelLightSettings settings) {
		// Nine fields, read back purely by position: booleans take one byte each and numbers are
		// VarInts. A 24-bit colour such as 0xFFFFFF takes four VarInt bytes. Reordering here
		// without matching readSettings would misread every later field and every row after it.
		buffer.writeBoolean(settings.active());
		buffer.writeBoolean(settings.syncWithSpeaker());
		buffer.writeVarInt(settings.mode());
		buffer.writeVarInt(settings.mainColorRgb());
		buffer.writeVarInt(settings.secondaryColorRgb());
		buffer.writeVarInt(settings.speedPercent());
		buffer.writeVarInt(settings.brightnessPercent());
		buffer.writeBoolean(settings.reverse());
		buffer.writeVarInt(settings.tailLength());
	}

	static PixelLightSettings readSettings(FriendlyByteBuf buffer) {
		return new PixelLightSettings(buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(),
				buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt());
	}

	/**
	 * One group's row. pixelCount is the number of light positions in the group.
	 */
	public record PixelLightGroupSnapshot(BlockPos rootPos, int pixelCount, PixelLightSettings settings) {
		public PixelLightGroupSnapshot {
			rootPos = rootPos.immutable();
		}
	}
}
