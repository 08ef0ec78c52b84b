/*
 * Carries many StageBox message types over a single custom payload type named stagebox:main. Each
 * registered message gets an integer id equal to its position in the registration list. On the
 * wire that id is written as a varint, followed by the body from that message's own encoder.
 * Outgoing objects are wrapped by looking up their runtime class. Incoming payloads are decoded by
 * id, checked against the direction they were registered for, and then handed to the registered
 * handler. The static list and map are shared lookup tables, filled once by initialize, which
 * registerPayloads, wrap and the payload decoder all call before any lookup.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.client.StageBoxClientPacketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StageBoxNetwork {
    /**
     * Passed to the payload registrar as the version string for this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The index of each entry is its wire id, so both sides must build this list in the same
     * order.
     */
    private static final List<MessageSpec<?>> MESSAGES = new ArrayList<>();
    /**
     * Keyed by exact runtime class, so a subclass of a registered packet is not found here and
     * wrap rejects it.
     */
    private static final Map<Class<?>, MessageSpec<?>> MESSAGES_BY_CLASS = new HashMap<>();
    private static boolean initialized;

    private StageBoxNetwork() {
    }

    /**
     * The method is synchronized and guarded by the flag, so the tables are filled once. A
     * concurrent caller waits until filling finishes and then returns.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Message ids are assigned in registration order.
        registerMessage(SpeakerActionPacket.class, SpeakerActionPacket::encode, SpeakerActionPacket::decode, SpeakerActionPacket::handle, Direction.SERVERBOUND);
        // The first registration gets id 0 and this one gets id 1; the last of the 29
        // registrations gets id 28. Inserting a line anywhere shifts every later id, while
        // appending at the end keeps existing ids.
        registerMessage(StageLightControlPacket.class, StageLightControlPacket::encode, StageLightControlPacket::decode, StageLightControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerPlaybackErrorPacket.class, SpeakerPlaybackErrorPacket::encode, SpeakerPlaybackErrorPacket::decode, SpeakerPlaybackErrorPacket::handle, Direction.SERVERBOUND);
        registerMessage(StageLedScreenSettingsPacket.class, StageLedScreenSettingsPacket::encode, StageLedScreenSettingsPacket::decode, StageLedScreenSettingsPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerLedScreenListRequestPacket.class, SpeakerLedScreenListRequestPacket::encode, SpeakerLedScreenListRequestPacket::decode, SpeakerLedScreenListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerLedScreenListPacket.class, SpeakerLedScreenListPacket::encode, SpeakerLedScreenListPacket::decode, SpeakerLedScreenListPacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerLedScreenControlPacket.class, SpeakerLedScreenControlPacket::encode, SpeakerLedScreenControlPacket::decode, SpeakerLedScreenControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerPixelLightListRequestPacket.class, SpeakerPixelLightListRequestPacket::encode, SpeakerPixelLightListRequestPacket::decode, SpeakerPixelLightListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerPixelLightListPacket.class, SpeakerPixelLightListPacket::encode, SpeakerPixelLightListPacket::decode, SpeakerPixelLightListPacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerPixelLightControlPacket.class, SpeakerPixelLightControlPacket::encode, SpeakerPixelLightControlPacket::decode, SpeakerPixelLightControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(PixelLightGroupStatePacket.class, PixelLightGroupStatePacket::encode, PixelLightGroupStatePacket::decode, PixelLightGroupStatePacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerTrackingSpotlightListRequestPacket.class, SpeakerTrackingSpotlightListRequestPacket::encode, SpeakerTrackingSpotlightListRequestPacket::decode, SpeakerTrackingSpotlightListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerTrackingSpotlightListPacket.class, SpeakerTrackingSpotlightListPacket::encode, SpeakerTrackingSpotlightListPacket::decode, SpeakerTrackingSpotlightListPacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerTrackingSpotlightControlPacket.class, SpeakerTrackingSpotlightControlPacket::encode, SpeakerTrackingSpotlightControlPacket::decode, SpeakerTrackingSpotlightControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerSmokeMachineListRequestPacket.class, SpeakerSmokeMachineListRequestPacket::encode, SpeakerSmokeMachineListRequestPacket::decode, SpeakerSmokeMachineListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerSmokeMachineListPacket.class, SpeakerSmokeMachineListPacket::encode, SpeakerSmokeMachineListPacket::decode, SpeakerSmokeMachineListPacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerSmokeMachineControlPacket.class, SpeakerSmokeMachineControlPacket::encode, SpeakerSmokeMachineControlPacket::decode, SpeakerSmokeMachineControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerSparkFountainListRequestPacket.class, SpeakerSparkFountainListRequestPacket::encode, SpeakerSparkFountainListRequestPacket::decode, SpeakerSparkFountainListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerSparkFountainListPacket.class, SpeakerSparkFountainListPacket::encode, SpeakerSparkFountainListPacket::decode, SpeakerSparkFountainListPacket::handle, Direction.CLIENTBOUND);
        registerMessage(SpeakerSparkFountainControlPacket.class, SpeakerSparkFountainControlPacket::encode, SpeakerSparkFountainControlPacket::decode, SpeakerSparkFountainControlPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerDjControllerListRequestPacket.class, SpeakerDjControllerListRequestPacket::encode, SpeakerDjControllerListRequestPacket::decode, SpeakerDjControllerListRequestPacket::handle, Direction.SERVERBOUND);
        registerMessage(SpeakerDjControllerListPacket.class, SpeakerDjControllerListPacket::encode, SpeakerDjControllerListPacket::decode, SpeakerDjControllerListPacket::handle, Direction.CLIENTBOUND);
        // Codec-based messages do their own enqueueWork in the lambda. Serverbound ones cast the
        // context player to ServerPlayer, and clientbound ones forward to the client-side handler.
        registerCodecMessage(FixtureEditorPackets.Commit.class, FixtureEditorPackets.Commit.CODEC, (message, context) -> context.enqueueWork(() -> FixtureEditorPackets.Commit.handle(message, (ServerPlayer) context.player())), Direction.SERVERBOUND);
        registerCodecMessage(FixtureEditorPackets.Open.class, FixtureEditorPackets.Open.CODEC, (message, context) -> context.enqueueWork(() -> StageBoxClientPacketHandler.handleFixtureEditorOpen(message)), Direction.CLIENTBOUND);
        registerCodecMessage(StageBoxDevicePackets.Request.class, StageBoxDevicePackets.Request.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> StageBoxDevicePackets.Request.handle(message, (ServerPlayer) context.player())), Direction.SERVERBOUND);
        registerCodecMessage(GroupSwitchLinkPacket.class, GroupSwitchLinkPacket.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> GroupSwitchLinkPacket.handle(message, (ServerPlayer) context.player())), Direction.SERVERBOUND);
        registerCodecMessage(StageBoxDevicePackets.ListState.class, StageBoxDevicePackets.ListState.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> StageBoxClientPacketHandler.handleDeviceList(message)), Direction.CLIENTBOUND);
        registerCodecMessage(StageBoxDevicePackets.Locate.class, StageBoxDevicePackets.Locate.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> StageBoxClientPacketHandler.handleLocate(message)), Direction.CLIENTBOUND);
        registerMessage(SpeakerPlaybackEndedPacket.class, SpeakerPlaybackEndedPacket::encode, SpeakerPlaybackEndedPacket::decode, SpeakerPlaybackEndedPacket::handle, Direction.SERVERBOUND);
    }

    /**
     * One bidirectional registration covers every StageBox message, because the message id inside
     * the payload does the dispatching.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        initialize();
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playBidirectional(StageBoxPayload.TYPE, StageBoxPayload.STREAM_CODEC, StageBoxNetwork::handlePayload);
    }

    /**
     * Called from the client side; like the other send methods, it throws IllegalArgumentException
     * from wrap if the packet's class was never registered.
     */
    public static void sendToServer(Object packet) {
        ClientPacketDistributor.sendToServer(wrap(packet));
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        PacketDistributor.sendToPlayer(player, wrap(packet));
    }

    public static void sendToDimension(ServerLevel level, Object packet) {
        PacketDistributor.sendToPlayersInDimension(level, wrap(packet));
    }

    /**
     * Example: a StageLightControlPacket maps to its spec and becomes a payload with messageId 1,
     * which the stream codec later writes as the leading varint.
     */
    private static StageBoxPayload wrap(Object packet) {
        initialize();
        MessageSpec<?> spec = MESSAGES_BY_CLASS.get(packet.getClass());
        if (spec == null) {
            throw new IllegalArgumentException("Unregistered StageBox packet " + packet.getClass().getName());
        }
        return new StageBoxPayload(spec.id(), packet);
    }

    /**
     * The registered Direction is compared with the connection flow. For example, a
     * SpeakerLedScreenListPacket, registered CLIENTBOUND, arriving with SERVERBOUND flow makes the
     * connection disconnect and is never handled.
     */
    public static void handlePayload(StageBoxPayload payload, IPayloadContext context) {
        MessageSpec<?> spec = message(payload.messageId());
        PacketFlow expectedFlow = spec.direction() == Direction.SERVERBOUND ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        if (context.flow() != expectedFlow) {
            context.disconnect(Component.literal("Invalid StageBox payload direction"));
            return;
        }
        // Handlers run on the network thread here; each handler chooses whether to enqueue its
        // work onto the main thread.
        spec.handle(payload.message(), context);
    }

    /**
     * Valid ids run from 0 to size minus 1. With 29 registrations, id 29 or any negative id
     * throws.
     */
    private static MessageSpec<?> message(int id) {
        if (id < 0 || id >= MESSAGES.size()) {
            throw new IllegalArgumentException("Unknown StageBox packet id " + id);
        }
        return MESSAGES.get(id);
    }

    /**
     * The id is read from the list size before the add, so ids are contiguous from 0. If a class
     * were registered twice, the list would keep both entries, but the map and wrap would use the
     * later one.
     */
    private static <T> void registerMessage(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, IPayloadContext> handler, Direction direction) {
        MessageSpec<T> spec = new MessageSpec<>(MESSAGES.size(), type, encoder, decoder, handler, direction);
        MESSAGES.add(spec);
        MESSAGES_BY_CLASS.put(type, spec);
    }

    /**
     * Adapts a StreamCodec to the FriendlyByteBuf-based encoder and decoder by casting the buffer.
     * This works because the payload codec always passes its RegistryFriendlyByteBuf straight
     * through.
     */
    private static <T> void registerCodecMessage(Class<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler, Direction direction) {
        registerMessage(type, (message, buffer) -> codec.encode((RegistryFriendlyByteBuf) buffer, message), buffer -> codec.decode((RegistryFriendlyByteBuf) buffer), handler, direction);
    }

    static Identifier deviceId(String path) {
        return StageBox.id(path);
    }

    /**
     * Mapped onto PacketFlow in handlePayload to check where a payload may arrive.
     */
    private enum Direction {SERVERBOUND, CLIENTBOUND}

    private record MessageSpec<T>(
            int id,
            Class<T> type,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, IPayloadContext> handler,
            Direction direction
    ) {
        /**
         * The cast restores the generic type for the stored encoder and throws ClassCastException
         * if the object is not of the registered type.
         */
        private void encode(Object message, FriendlyByteBuf buffer) {
            encoder.accept(type.cast(message), buffer);
        }

        private void handle(Object message, IPayloadContext context) {
            handler.accept(type.cast(message), context);
        }
    }

    public record StageBoxPayload(int messageId, Object message) implements CustomPacketPayload {
        /**
         * This single type identifier is shared by every StageBox message.
         */
        public static final Type<StageBoxPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("stagebox", "main"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StageBoxPayload> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public StageBoxPayload decode(RegistryFriendlyByteBuf buffer) {
                // Ensures the id table is filled even if a payload is decoded before anything else
                // has called initialize.
                StageBoxNetwork.initialize();
                // The varint id comes first and selects the decoder that reads the rest of the
                // buffer; an unknown id throws from message.
                int messageId = buffer.readVarInt();
                return new StageBoxPayload(messageId, StageBoxNetwork.message(messageId).decoder().apply(buffer));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, StageBoxPayload payload) {
                // The write order, id then body, must mirror decode above.
                buffer.writeVarInt(payload.messageId());
                StageBoxNetwork.message(payload.messageId()).encode(payload.message(), buffer);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
