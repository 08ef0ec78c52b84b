/*
 * Carries the fixture editor for two block entity kinds, line-array speaker cabinets and stage
 * floodlights. open checks that the player may edit, copies the current transform, or the aim and
 * color, into a Values, and sends an Open with the block's editor token. Commit.handle repeats the
 * permission check, validates the values, and applies them only if the block at that position is
 * the expected kind and its token equals the packet's. The floodlight flag decides which fields
 * count: floodlights use yaw, pitch and rgb, and cabinets use the six transform fields.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;
import com.oblavik.stagebox.linearray.LineArrayTransform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FixtureEditorPackets {
	private FixtureEditorPackets() {
	}

	/**
	 * Payload shared by both fixture kinds. On the wire it is six floats and then one int, in
	 * declaration order.
	 */
	public record Values(
			float yaw,
			float pitch,
			float roll,
			float x,
			float y,
			float z,
			int rgb) {
		public LineArrayTransform cabinet() {
			return new LineArrayTransform(yaw, pitch, roll, x, y, z);
		}

		/**
		 * Rejects non-finite numbers, |yaw| over 180, |pitch| over 80 for floodlights or 90 for
		 * cabinets, and rgb outside 0..0xFFFFFF. Floodlights must then have roll and offsets of
		 * exactly zero. Cabinets allow |roll| up to 180 and each offset within ±1. For example, a
		 * pitch of 85 passes for a cabinet but fails for a floodlight.
		 */
		public boolean valid(boolean floodlight) {
			if (!Float.isFinite(yaw)
					|| !Float.isFinite(pitch)
					|| !Float.isFinite(roll)
					|| !Float.isFinite(x)
					|| !Float.isFinite(y)
					|| !Float.isFinite(z)
					|| Math.abs(yaw) > 180.0F
					|| Math.abs(pitch) > (floodlight ? 80 : 90)
					|| rgb < 0
					|| rgb > 0xFFFFFF) {
				return false;
			}

			return floodlight
					? roll == 0.0F && x == 0.0F && y == 0.0F && z == 0.0F
					: Math.abs(roll) <= 180.0F
							&& Math.abs(x) <= 1.0F
							&& Math.abs(y) <= 1.0F
							&& Math.abs(z) <= 1.0F;
		}

		/**
		 * Reads in the same order write emits, so the two methods must change together.
		 */
		private static Values read(FriendlyByteBuf buffer) {
			return new Values(
					buffer.readFloat(),
					buffer.readFloat(),
					buffer.readFloat(),
					buffer.readFloat(),
					buffer.readFloat(),
					buffer.readFloat(),
					buffer.readInt());
		}

		private void write(FriendlyByteBuf buffer) {
			buffer.writeFloat(yaw);
			buffer.writeFloat(pitch);
			buffer.writeFloat(roll);
			buffer.writeFloat(x);
			buffer.writeFloat(y);
			buffer.writeFloat(z);
			buffer.writeInt(rgb);
		}
	}

	/**
	 * Server-to-client message that opens the editor. A later Commit is applied only if it carries
	 * a token equal to the block's editor token at that time.
	 */
	public record Open(BlockPos pos, UUID token, boolean floodlight, Values values)
			implements CustomPacketPayload {
		public static final Type<Open> TYPE = new Type<>(StageBox.id("fixture_editor_open"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC =
				CustomPacketPayload.codec(Open::write, (buffer) -> read(buffer));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		/**
		 * Layout is position, token, floodlight flag, then Values. read mirrors this order.
		 */
		private void write(FriendlyByteBuf buffer) {
			buffer.writeBlockPos(pos);
			buffer.writeUUID(token);
			buffer.writeBoolean(floodlight);
			values.write(buffer);
		}

		private static Open read(FriendlyByteBuf buffer) {
			return new Open(buffer.readBlockPos(), buffer.readUUID(), buffer.readBoolean(), Values.read(buffer));
		}
	}

	/**
	 * Client-to-server message with the edited values, using the same layout as Open.
	 */
	public record Commit(BlockPos pos, UUID token, boolean floodlight, Values values)
			implements CustomPacketPayload {
		public static final Type<Commit> TYPE = new Type<>(StageBox.id("fixture_editor_commit"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Commit> CODEC =
				CustomPacketPayload.codec(Commit::write, (buffer) -> read(buffer));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		private void write(FriendlyByteBuf buffer) {
			buffer.writeBlockPos(pos);
			buffer.writeUUID(token);
			buffer.writeBoolean(floodlight);
			values.write(buffer);
		}

		private static Commit read(FriendlyByteBuf buffer) {
			return new Commit(buffer.readBlockPos(), buffer.readUUID(), buffer.readBoolean(), Values.read(buffer));
		}

		/**
		 * Any failed check drops the packet silently. The flag must match the block entity found,
		 * so a floodlight commit aimed at a cabinet, or the reverse, changes nothing. For a
		 * floodlight, only yaw and pitch are passed on here.
		 */
		public static void handle(Commit packet, ServerPlayer player) {
			if (!mayEdit(player, packet.pos) || !packet.values.valid(packet.floodlight)) {
				return;
			}
			BlockEntity entity = player.level().getBlockEntity(packet.pos);
			if (packet.floodlight
					&& entity instanceof StageFloodlightBlockEntity lamp
					&& lamp.getEditorToken().equals(packet.token)) {
				lamp.setAim(packet.values.yaw, packet.values.pitch);
			} else if (!packet.floodlight
					&& entity instanceof LineArraySpeakerBlockEntity cabinet
					&& cabinet.getEditorToken().equals(packet.token)) {
				cabinet.setTransform(packet.values.cabinet());
			}
		}
	}

	/**
	 * Requires a non-spectator who may build, a loaded chunk, a distance within 8 blocks of the
	 * block center (64 is 8 squared), and the level's permission to interact at pos. Both open and
	 * Commit.handle call it.
	 */
	private static boolean mayEdit(ServerPlayer player, BlockPos pos) {
		ServerLevel level = player.level();
		return !player.isSpectator()
				&& player.mayBuild()
				&& level.hasChunkAt(pos)
				&& player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0
				&& level.mayInteract(player, pos);
	}

	/**
	 * Sends nothing if the check fails or the block is neither kind. Cabinets get rgb 0xFFFFFF,
	 * which is inside valid's color range. Floodlights get zero roll and offsets, which valid
	 * requires for them.
	 */
	public static void open(ServerPlayer player, BlockPos pos) {
		if (!mayEdit(player, pos)) {
			return;
		}

		BlockEntity entity = player.level().getBlockEntity(pos);
		if (entity instanceof LineArraySpeakerBlockEntity cabinet) {
			LineArrayTransform t = cabinet.getTransform();
			StageBoxNetwork.sendToPlayer(player, new Open(pos, cabinet.getEditorToken(), false,
					new Values(t.yaw(), t.pitch(), t.roll(), t.x(), t.y(), t.z(), 0xFFFFFF)));
		} else if (entity instanceof StageFloodlightBlockEntity lamp) {
			StageFloodlightSettings s = lamp.getSettings();
			StageBoxNetwork.sendToPlayer(player, new Open(pos, lamp.getEditorToken(), true,
					new Values(s.yawDegrees(), s.pitchDegrees(), 0.0F, 0.0F, 0.0F, 0.0F, s.colorRgb())));
		}
	}
}
