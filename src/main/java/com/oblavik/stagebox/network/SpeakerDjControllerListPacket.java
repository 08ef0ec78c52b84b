/*
 * Server-to-client list of the DJ controllers tied to a speaker, each with its position and its
 * connected and playing flags. The constructors make positions immutable and copy the list. encode
 * and decode cap the list at 256 entries, and handle runs the client update through enqueueWork on
 * the main thread.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.client.StageBoxClientPacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerDjControllerListPacket(BlockPos speakerPos, List<DjControllerSnapshot> controllers) {
	/**
	 * encode truncates longer lists to this many entries, and decode clamps the declared count the
	 * same way.
	 */
	private static final int MAX_CONTROLLERS = 256;

	public SpeakerDjControllerListPacket {
		// immutable() keeps a mutable position from changing after the packet is built.
		speakerPos = speakerPos.immutable();
		controllers = List.copyOf(controllers);
	}

	public static void encode(SpeakerDjControllerListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		int count = Math.min(packet.controllers.size(), MAX_CONTROLLERS);
		buffer.writeVarInt(count);
		for (int index = 0; index < count; index++) {
			DjControllerSnapshot snapshot = packet.controllers.get(index);
			// Each entry is written as position, connected, playing, and the decode loop reads
			// them back in the same order.
			buffer.writeBlockPos(snapshot.pos());
			buffer.writeBoolean(snapshot.connected());
			buffer.writeBoolean(snapshot.playing());
		}
	}

	public static SpeakerDjControllerListPacket decode(FriendlyByteBuf buffer) {
		BlockPos speakerPos = buffer.readBlockPos();
		int count = Math.min(buffer.readVarInt(), MAX_CONTROLLERS);
		List<DjControllerSnapshot> controllers = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			controllers.add(new DjControllerSnapshot(
					buffer.readBlockPos(),
					buffer.readBoolean(),
					buffer.readBoolean()));
		}
		return new SpeakerDjControllerListPacket(speakerPos, controllers);
	}

	public static void handle(SpeakerDjControllerListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleDjControllerList(packet));
	}

	public record DjControllerSnapshot(BlockPos pos, boolean connected, boolean playing) {
		public DjControllerSnapshot {
			pos = pos.immutable();
		}
	}
}
