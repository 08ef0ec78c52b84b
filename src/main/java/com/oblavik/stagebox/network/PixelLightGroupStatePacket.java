/*
 * Server-to-client snapshot of a pixel-light group: a root position, the member block positions,
 * and the shared settings. encode and decode mirror each other field by field. handle passes the
 * client update to enqueueWork, which runs it on the main thread.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.pixel.PixelLightSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PixelLightGroupStatePacket(
		BlockPos rootPos,
		List<BlockPos> positions,
		PixelLightSettings settings) {
	/**
	 * Both sides clamp the position count to this cap. encode silently drops positions after the
	 * first 32768.
	 */
	private static final int MAX_POSITIONS = 32768;

	public PixelLightGroupStatePacket {
		// Makes an immutable copy, and List.copyOf also rejects null elements.
		positions = List.copyOf(positions);
	}

	public static void encode(PixelLightGroupStatePacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.rootPos);
		int count = Math.min(packet.positions.size(), MAX_POSITIONS);
		buffer.writeVarInt(count);
		for (int index = 0; index < count; index++) {
			buffer.writeBlockPos(packet.positions.get(index));
		}
		// The settings follow the positions in record order: booleans as booleans, and mode,
		// colors, percentages and tail length as VarInts.
		buffer.writeBoolean(packet.settings.active());
		buffer.writeBoolean(packet.settings.syncWithSpeaker());
		buffer.writeVarInt(packet.settings.mode());
		buffer.writeVarInt(packet.settings.mainColorRgb());
		buffer.writeVarInt(packet.settings.secondaryColorRgb());
		buffer.writeVarInt(packet.settings.speedPercent());
		buffer.writeVarInt(packet.settings.brightnessPercent());
		buffer.writeBoolean(packet.settings.reverse());
		buffer.writeVarInt(packet.settings.tailLength());
	}

	public static PixelLightGroupStatePacket decode(FriendlyByteBuf buffer) {
		BlockPos rootPos = buffer.readBlockPos();
		// decode clamps as well, so the list it allocates never exceeds the cap.
		int count = Math.min(buffer.readVarInt(), MAX_POSITIONS);
		List<BlockPos> positions = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			positions.add(buffer.readBlockPos());
		}
		PixelLightSettings settings = new PixelLightSettings(
				buffer.readBoolean(),
				buffer.readBoolean(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readBoolean(),
				buffer.readVarInt());
		return new PixelLightGroupStatePacket(rootPos, positions, settings);
	}

	public static void handle(PixelLightGroupStatePacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handlePixelLightGroupState(packet));
	}
}
