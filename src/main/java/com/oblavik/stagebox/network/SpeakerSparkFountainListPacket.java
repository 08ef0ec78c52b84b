/*
 * Carries a speaker network's spark fountains, each with its position and settings, from server to
 * client. create builds it on the server from the network's fountain list. encode and decode go
 * through SpeakerTabPackets' list helpers using SparkFountainPacketCodec's settings layout. handle
 * passes the result to the client handler on the main thread.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spark.SparkFountainSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The fountains on a speaker's network with their settings, for the speaker screen's tab.
 */
public record SpeakerSparkFountainListPacket(BlockPos speakerPos, List<FountainSnapshot> fountains) {
	/**
	 * Fixes the position and stores an unmodifiable copy of the rows. A null row throws.
	 */
	public SpeakerSparkFountainListPacket {
		speakerPos = speakerPos.immutable();
		fountains = List.copyOf(fountains);
	}

	/**
	 * One row per fountain, in network order. Only the first 256 reach the client.
	 */
	static SpeakerSparkFountainListPacket create(StageBoxSpeakerBlockEntity speaker) {
		List<FountainSnapshot> snapshots = new ArrayList<>();
		for (SparkFountainBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).sparkFountains()) {
			snapshots.add(new FountainSnapshot(device.getBlockPos(), device.getSettings()));
		}
		return new SpeakerSparkFountainListPacket(speaker.getBlockPos(), snapshots);
	}

	public static void encode(SpeakerSparkFountainListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// Each row is its position followed by its settings, the same order decode uses.
		SpeakerTabPackets.writeList(buffer, packet.fountains, (out, snapshot) -> {
			out.writeBlockPos(snapshot.pos());
			SparkFountainPacketCodec.writeSettings(out, snapshot.settings());
		});
	}

	public static SpeakerSparkFountainListPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSparkFountainListPacket(buffer.readBlockPos(), SpeakerTabPackets.readList(buffer,
				in -> new FountainSnapshot(in.readBlockPos(), SparkFountainPacketCodec.readSettings(in))));
	}

	public static void handle(SpeakerSparkFountainListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleSparkFountainList(packet));
	}

	/**
	 * One fountain's position and its settings at the time the list was built.
	 */
	public record FountainSnapshot(BlockPos pos, SparkFountainSettings settings) {
		public FountainSnapshot {
			pos = pos.immutable();
		}
	}
}
