/*
 * Serializes smoke machine settings as two booleans followed by seven VarInts, in a fixed order
 * with no field tags. writeSettings and readSettings must therefore change together. The class is
 * package-private, so only code in this package can call it.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import net.minecraft.network.FriendlyByteBuf;

final class SmokeMachinePacketCodec {
	private SmokeMachinePacketCodec() {
	}

	static void writeSettings(FriendlyByteBuf buffer, SmokeMachineSettings settings) {
		buffer.writeBoolean(settings.active());
		buffer.writeBoolean(settings.syncWithSpeaker());
		buffer.writeVarInt(settings.mode());
		buffer.writeVarInt(settings.densityPercent());
		buffer.writeVarInt(settings.outputSpeedPercent());
		buffer.writeVarInt(settings.spreadPercent());
		buffer.writeVarInt(settings.risePercent());
		buffer.writeVarInt(settings.lifetimeTicks());
		buffer.writeVarInt(settings.frequencyPercent());
	}

	/**
	 * Arguments are read in write order and must also match the order of the SmokeMachineSettings
	 * constructor parameters.
	 */
	static SmokeMachineSettings readSettings(FriendlyByteBuf buffer) {
		return new SmokeMachineSettings(
				buffer.readBoolean(),
				buffer.readBoolean(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				buffer.readVarInt());
	}
}
