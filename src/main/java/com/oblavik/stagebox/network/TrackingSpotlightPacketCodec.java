/*
 * Reads and writes TrackingSpotlightSettings field by field for packets in this package, including
 * an optional target UUID. readSettings must consume fields in exactly the order writeSettings
 * produces them, because the buffer has no field tags.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

final class TrackingSpotlightPacketCodec {
    private TrackingSpotlightPacketCodec() {
    }

    /**
     * The field order here defines the wire format for every packet that calls it.
     */
    static void writeSettings(FriendlyByteBuf buffer, TrackingSpotlightSettings settings) {
        buffer.writeBoolean(settings.active());
        buffer.writeBoolean(settings.syncWithSpeaker());
        buffer.writeVarInt(settings.mode());
        writeNullableUuid(buffer, settings.selectedTargetUuid());
        // The target name is capped at 64 characters on both sides. A longer name makes writeUtf
        // throw instead of truncating.
        buffer.writeUtf(settings.selectedTargetName(), 64);
        buffer.writeVarInt(settings.trackingRangeBlocks());
        buffer.writeVarInt(settings.rotationSpeedPercent());
        buffer.writeVarInt(settings.colorRgb());
        buffer.writeVarInt(settings.brightnessPercent());
        buffer.writeVarInt(settings.beamSizePercent());
        buffer.writeVarInt(settings.beamRangeBlocks());
        // Pan and tilt use fixed four-byte ints, while the other numbers use varints; a negative
        // varint always takes five bytes.
        buffer.writeInt(settings.homePanDegrees());
        buffer.writeInt(settings.homeTiltDegrees());
    }

    static TrackingSpotlightSettings readSettings(FriendlyByteBuf buffer) {
        return new TrackingSpotlightSettings(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readVarInt(),
                readNullableUuid(buffer),
                buffer.readUtf(64),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readInt(),
                buffer.readInt()
        );
    }

    /**
     * A presence flag comes first. A null UUID costs one byte (false), and a present one costs 17
     * bytes: true plus two 8-byte longs.
     */
    static void writeNullableUuid(FriendlyByteBuf buffer, UUID uuid) {
        buffer.writeBoolean(uuid != null);
        if (uuid != null) {
            buffer.writeUUID(uuid);
        }
    }

    /**
     * The flag must be read before the UUID, mirroring writeNullableUuid.
     */
    static UUID readNullableUuid(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? buffer.readUUID() : null;
    }
}
