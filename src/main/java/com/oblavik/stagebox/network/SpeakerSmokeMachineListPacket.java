package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The machines on a speaker's network with their settings, for the speaker screen's tab.
 */
public record SpeakerSmokeMachineListPacket(BlockPos speakerPos, List<MachineSnapshot> machines) {
	private static final int MAX_MACHINES = 256;

	public SpeakerSmokeMachineListPacket {
		speakerPos = speakerPos.immutable();
		machines = List.copyOf(machines);
	}

	static SpeakerSmokeMachineListPacket create(StageBoxSpeakerBlockEntity speaker) {
		List<MachineSnapshot> snapshots = new ArrayList<>();
		for (SmokeMachineBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).smokeMachines()) {
			snapshots.add(new MachineSnapshot(device.getBlockPos(), device.getSettings()));
		}
		return new SpeakerSmokeMachineListPacket(speaker.getBlockPos(), snapshots);
	}

	public static void encode(SpeakerSmokeMachineListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// A longer list sends only its first 256 entries.
		int count = Math.min(packet.machines.size(), MAX_MACHINES);
		buffer.writeVarInt(count);
		for (int index = 0; index < count; index++) {
			MachineSnapshot snapshot = packet.machines.get(index);
			buffer.writeBlockPos(snapshot.pos());
			SmokeMachinePacketCodec.writeSettings(buffer, snapshot.settings());
		}
	}

	public static SpeakerSmokeMachineListPacket decode(FriendlyByteBuf buffer) {
		BlockPos speakerPos = buffer.readBlockPos();
		int count = Math.min(buffer.readVarInt(), MAX_MACHINES);
		List<MachineSnapshot> machines = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			machines.add(new MachineSnapshot(buffer.readBlockPos(), SmokeMachinePacketCodec.readSettings(buffer)));
		}
		return new SpeakerSmokeMachineListPacket(speakerPos, machines);
	}

	public static void handle(SpeakerSmokeMachineListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleSmokeMachineList(packet));
	}

	public record MachineSnapshot(BlockPos pos, SmokeMachineSettings settings) {
		public MachineSnapshot {
			pos = pos.immutable();
		}
	}
}
