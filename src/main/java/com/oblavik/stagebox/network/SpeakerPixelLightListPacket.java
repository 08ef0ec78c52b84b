package com.oblavik.stagebox.network;

import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.pixel.PixelLightSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pixel light groups on a speaker's network: each group's root, size and settings. */
public record SpeakerPixelLightListPacket(BlockPos speakerPos, List<PixelLightGroupSnapshot> groups) {
	private static final int MAX_GROUPS = 256;

	public SpeakerPixelLightListPacket {
		speakerPos = speakerPos.immutable();
		groups = List.copyOf(groups);
	}

	public static void encode(SpeakerPixelLightListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		int count = Math.min(packet.groups.size(), MAX_GROUPS);
		buffer.writeVarInt(count);
		for (int index = 0; index < count; index++) {
			PixelLightGroupSnapshot snapshot = packet.groups.get(index);
			buffer.writeBlockPos(snapshot.rootPos());
			buffer.writeVarInt(snapshot.pixelCount());
			writeSettings(buffer, snapshot.settings());
		}
	}

	public static SpeakerPixelLightListPacket decode(FriendlyByteBuf buffer) {
		BlockPos speakerPos = buffer.readBlockPos();
		int count = Math.min(buffer.readVarInt(), MAX_GROUPS);
		List<PixelLightGroupSnapshot> groups = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			groups.add(new PixelLightGroupSnapshot(buffer.readBlockPos(), buffer.readVarInt(), readSettings(buffer)));
		}
		return new SpeakerPixelLightListPacket(speakerPos, groups);
	}

	public static void handle(SpeakerPixelLightListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handlePixelLightList(packet));
	}

	/** Wire form of pixel light settings, in the PixelLightSettings constructor order. */
	static void writeSettings(FriendlyByteBuf buffer, PixelLightSettings settings) {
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

	public record PixelLightGroupSnapshot(BlockPos rootPos, int pixelCount, PixelLightSettings settings) {
		public PixelLightGroupSnapshot {
			rootPos = rootPos.immutable();
		}
	}
}
