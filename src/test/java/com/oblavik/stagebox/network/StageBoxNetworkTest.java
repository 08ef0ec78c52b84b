/*
 * Checks the single payload type that carries every StageBox message. A message encoded with its
 * id decodes to an equal message with no bytes left over, an unknown id fails to decode, and a
 * client-bound message delivered to the server disconnects the sender with a fixed reason.
 */
package com.oblavik.stagebox.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/**
 * J19: every message travels in the one payload, and a message from the wrong side disconnects
 * its sender.
 */
class StageBoxNetworkTest {
    /**
     * These must match the ids StageBoxNetwork gives SpeakerActionPacket and
     * SpeakerDjControllerListPacket.
     */
    private static final int SPEAKER_ACTION_ID = 0;
    private static final int DJ_CONTROLLER_LIST_ID = 21;

    @Test
    void messageRoundTripsThroughThePayloadCodec() {
        // The message table is initialised before the codec is used, because this test starts no
        // game.
        StageBoxNetwork.initialize();
        SpeakerActionPacket packet = new SpeakerActionPacket(new BlockPos(3, 64, -7),
                SpeakerActionPacket.Action.values()[0], "Party", "Party/song.ogg", 70, 40, 1200);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        StageBoxNetwork.StageBoxPayload.STREAM_CODEC.encode(buffer,
                new StageBoxNetwork.StageBoxPayload(SPEAKER_ACTION_ID, packet));

        StageBoxNetwork.StageBoxPayload decoded = StageBoxNetwork.StageBoxPayload.STREAM_CODEC.decode(buffer);

        assertEquals(SPEAKER_ACTION_ID, decoded.messageId());
        assertEquals(packet, decoded.message());
        // No bytes left over shows that decoding read exactly what encoding wrote.
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void unknownMessageIdFailsToDecode() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // Only an id with no body, so decoding fails on the id itself.
        buffer.writeVarInt(999);
        assertThrows(IllegalArgumentException.class,
                () -> StageBoxNetwork.StageBoxPayload.STREAM_CODEC.decode(buffer));
    }

    @Test
    void clientboundMessageArrivingAtTheServerDisconnectsTheSender() {
        StandInGame game = StandInGame.start();
        assertNull(game.disconnectReason());

        // deliverToServer hands the payload to the server directly, as though the client had sent
        // it.
        game.deliverToServer(new StageBoxNetwork.StageBoxPayload(DJ_CONTROLLER_LIST_ID,
                new SpeakerDjControllerListPacket(BlockPos.ZERO, List.of())));

        assertEquals("Invalid StageBox payload direction", game.disconnectReason());
    }
}
