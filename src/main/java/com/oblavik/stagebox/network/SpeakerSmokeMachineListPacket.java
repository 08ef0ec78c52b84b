/*
 * Carries a speaker network's smoke machines, each with its position and settings, from server to
 * client. create builds it on the server from the network's machine list. encode and decode pass
 * it through SpeakerTabPackets' list helpers using SmokeMachinePacketCodec's settings layout.
 * handle gives the result to the client handler on the main thread.
 */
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
	/**
	 * Fixes the position and stores an unmodifiable copy of the rows. A null row throws.
	 */
	public SpeakerSmokeMachineListPacket {
		speakerPos = speakerPos.immutable();
		machines = List.copyOf(machines);
	}

	/**
	 * One row per machine, in the order the network lists them. Only the first 256 are sent.
	 */
	static SpeakerSmokeMachineListPacket create(StageBoxSpeakerBlockEntity speaker) {
		List<MachineSnapshot> snapshots = new ArrayList<>();
		for (SmokeMachineBlockEntity device : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).smokeMachines()) {
			snapshots.add(new MachineSnapshot(device.getBlockPos(), device.getSettings()));
		}
		return new SpeakerSmokeMachineListPacket(speaker.getBlockPos(), snapshots);
	}

	public static void encode(SpeakerSmokeMachineListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// Position first, then settings, the order decode reads them back.
		SpeakerTabPackets.writeList(buffer, packet.machines, (out, snapshot) -> {
			out.writeBlockPos(snapshot.pos());
			SmokeMachinePacketCodec.writeSettings(out, snapshot.settings());
		});
	}

	public static SpeakerSmokeMachineListPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerSmokeMachineListPacket(buffer.readBlockPos(), SpeakerTabPackets.readList(buffer,
				in -> new MachineSnapshot(in.readBlockPos(), SmokeMachinePacketCodec.readSettings(in))));
	}

	public static void handle(SpeakerSmokeMachineListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleSmokeMachineList(packet));
	}

	/**
	 * One machine's position and its settings at the time the list was built.
	 */
	public record MachineSnapshot(BlockPos pos, SmokeMachineSettings settings) {
		public MachineSnapshot {
			pos = pos.immutable();
		}
	}
}
