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
	private static final int MAX_FOUNTAINS = 256;

	public SpeakerSparkFountainListPacket {
		speakerPos = speakerPos.immutable();
		fountains = List.copyOf(fountains);
	}

	static SpeakerSparkFountainListPacket create(StageBoxSpeakerBlockEntity speaker) {
		List<FountainSnapshot> snapshots = new ArrayList<>();
		for (SparkFountainBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).sparkFountains()) {
			snapshots.add(new FountainSnapshot(device.getBlockPos(), device.getSettings()));
		}
		return new SpeakerSparkFountainListPacket(speaker.getBlockPos(), snapshots);
	}

	public static void encode(SpeakerSparkFountainListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// A longer list sends only its first 256 entries.
		int count = Math.min(packet.fountains.size(), MAX_FOUNTAINS);
		buffer.writeVarInt(count);
		for (int index = 0; index < count; index++) {
			FountainSnapshot snapshot = packet.fountains.get(index);
			buffer.writeBlockPos(snapshot.pos());
			SparkFountainPacketCodec.writeSettings(buffer, snapshot.settings());
		}
	}

	public static SpeakerSparkFountainListPacket decode(FriendlyByteBuf buffer) {
		BlockPos speakerPos = buffer.readBlockPos();
		int count = Math.min(buffer.readVarInt(), MAX_FOUNTAINS);
		List<FountainSnapshot> fountains = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			fountains.add(new FountainSnapshot(buffer.readBlockPos(), SparkFountainPacketCodec.readSettings(buffer)));
		}
		return new SpeakerSparkFountainListPacket(speakerPos, fountains);
	}

	public static void handle(SpeakerSparkFountainListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleSparkFountainList(packet));
	}

	public record FountainSnapshot(BlockPos pos, SparkFountainSettings settings) {
		public FountainSnapshot {
			pos = pos.immutable();
		}
	}
}
