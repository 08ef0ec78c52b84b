/*
 * Serializes spark fountain settings as two booleans followed by nine VarInts covering height,
 * width, intensity, density, duration, frequency, sparkle and color. The format has no field tags,
 * so writeSettings and readSettings mirror each other and must be edited together.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.spark.SparkFountainSettings;

import net.minecraft.network.FriendlyByteBuf;

final class SparkFountainPacketCodec {
	private SparkFountainPacketCodec() {
	}

	static void writeSettings(FriendlyByteBuf buffer, SparkFountainSettings settings) {
		buffer.writeBoolean(settings.active());
		buffer.writeBoolean(settings.syncWithSpeaker());
		buffer.writeVarInt(settings.mode());
		buffer.writeVarInt(settings.heightBlocks());
		buffer.writeVarInt(settings.widthPercent());
		buffer.writeVarInt(settings.intensityPercent());
		buffer.writeVarInt(settings.densityPercent());
		buffer.writeVarInt(settings.durationTicks());
		buffer.writeVarInt(settings.frequencyPercent());
		buffer.writeVarInt(settings.sparklePercent());
		// Color is written as a VarInt, and a negative value would take the full five bytes.
		buffer.writeVarInt(settings.color());
	}

	/**
	 * Arguments are read in write order. Swapping two here would silently exchange fields of the
	 * same type.
	 */
	static SparkFountainSettings readSettings(FriendlyByteBuf buffer) {
		return new SparkFountainSettings(
				buffer.readBoolean(),
				buffer.readBoolean(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt());
	}
}
