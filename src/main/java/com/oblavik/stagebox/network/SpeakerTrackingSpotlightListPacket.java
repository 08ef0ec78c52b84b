/*
 * Carries, from server to client, the spotlights on a speaker's network with their settings, plus
 * the players in the speaker's level, so the tab can offer a player for a spotlight to follow.
 * create gathers both lists on the server. encode and decode write them one after the other
 * through SpeakerTabPackets' list helpers. handle passes the result to the client handler on the
 * main thread.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.client.StageBoxClientPacketHandler;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The spotlights on a speaker's network with their settings, and the players of the speaker's
 * level that a spotlight can be set to follow.
 */
public record SpeakerTrackingSpotlightListPacket(BlockPos speakerPos, List<SpotlightSnapshot> spotlights, List<PlayerSnapshot> players) {
	/**
	 * Fixes the position and stores unmodifiable copies of both lists. A null entry in either
	 * throws.
	 */
	public SpeakerTrackingSpotlightListPacket {
		speakerPos = speakerPos.immutable();
		spotlights = List.copyOf(spotlights);
		players = List.copyOf(players);
	}

	static SpeakerTrackingSpotlightListPacket create(StageBoxSpeakerBlockEntity speaker) {
		List<SpotlightSnapshot> spotlights = new ArrayList<>();
		// One row per spotlight, in the order the network lists them.
		for (TrackingSpotlightBlockEntity spotlight : StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker).spotlights()) {
			spotlights.add(new SpotlightSnapshot(spotlight.getBlockPos(), spotlight.getSettings()));
		}
		List<PlayerSnapshot> players = new ArrayList<>();
		// The player list holds every player in the speaker's level, not only those near it. A
		// speaker with no level yields an empty player list.
		if (speaker.getLevel() != null) {
			for (Player player : speaker.getLevel().players()) {
				// Each player is kept by UUID together with the name's plain text.
				players.add(new PlayerSnapshot(player.getUUID(), player.getName().getString()));
			}
		}
		return new SpeakerTrackingSpotlightListPacket(speaker.getBlockPos(), spotlights, players);
	}

	public static void encode(SpeakerTrackingSpotlightListPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBlockPos(packet.speakerPos);
		// Spotlights are written before players, and decode reads them in that order. Each list
		// has its own count and its own 256 cap, so a level with 300 players sends only the first
		// 256.
		SpeakerTabPackets.writeList(buffer, packet.spotlights, (out, snapshot) -> {
			out.writeBlockPos(snapshot.pos());
			TrackingSpotlightPacketCodec.writeSettings(out, snapshot.settings());
		});
		SpeakerTabPackets.writeList(buffer, packet.players, (out, player) -> {
			out.writeUUID(player.uuid());
			// Names are limited to 64 characters, and decode reads them with the same limit.
			out.writeUtf(player.name(), 64);
		});
	}

	public static SpeakerTrackingSpotlightListPacket decode(FriendlyByteBuf buffer) {
		return new SpeakerTrackingSpotlightListPacket(buffer.readBlockPos(),
				SpeakerTabPackets.readList(buffer, in -> new SpotlightSnapshot(in.readBlockPos(), TrackingSpotlightPacketCodec.readSettings(in))),
				SpeakerTabPackets.readList(buffer, in -> new PlayerSnapshot(in.readUUID(), in.readUtf(64))));
	}

	public static void handle(SpeakerTrackingSpotlightListPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StageBoxClientPacketHandler.handleTrackingSpotlightList(packet));
	}

	/**
	 * One spotlight's position and its settings at the time the list was built.
	 */
	public record SpotlightSnapshot(BlockPos pos, TrackingSpotlightSettings settings) {
		public SpotlightSnapshot {
			pos = pos.immutable();
		}
	}

	/**
	 * A player a spotlight can follow; the name is what the tab shows and what the settings keep.
	 */
	public record PlayerSnapshot(UUID uuid, String name) {
	}
}
