// Stand-in host: the in-process network. Payloads are encoded with their stream codec, decoded on the other side and handled there.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StandInNetwork {
    private static final Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> PAYLOADS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    static void register(RegisterPayloadHandlersEvent common, RegisterClientPayloadHandlersEvent client) {
        common.getRegistrars().forEach(registrar -> registrar.getRegistrations().forEach(registration -> {
            PAYLOADS.put(registration.type(), registration);
            Registrations.record("payloads", registration.type().id().toString());
        }));
        client.getHandlers().forEach((type, handler) -> {
            CLIENT_HANDLERS.put(type, handler);
            Registrations.record("client_payload_handlers", type.id().toString());
        });
    }

    public static void sendToServer(CustomPacketPayload payload) {
        StandInGame game = StandInGame.current();
        deliver(game, payload, PacketFlow.SERVERBOUND, game.player);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        StandInGame game = StandInGame.current();
        // Only the host's single player can receive, so a payload for any other ServerPlayer is
        // silently dropped, where NeoForge would send it to that player.
        if (player == game.player) {
            deliver(game, payload, PacketFlow.CLIENTBOUND, game.localPlayer);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        StandInGame game = StandInGame.current();
        if (game.player.level() == level) {
            deliver(game, payload, PacketFlow.CLIENTBOUND, game.localPlayer);
        }
    }

    // Clientbound payloads go to the client's own handler when RegisterClientPayloadHandlersEvent gave one.
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void deliver(StandInGame game, CustomPacketPayload payload, PacketFlow flow, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PAYLOADS.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        }
        ByteBuf bytes = Unpooled.buffer();
        registration.codec().encode(new RegistryFriendlyByteBuf(bytes), (T) payload);
        T received = registration.codec().decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + bytes.readableBytes() + " bytes unread");
        }
        IPayloadHandler<T> handler = flow == PacketFlow.CLIENTBOUND && CLIENT_HANDLERS.containsKey(payload.type())
                ? (IPayloadHandler<T>) CLIENT_HANDLERS.get(payload.type()) : registration.handler();
        // The handler runs on the caller's thread before the send returns, where NeoForge handles
        // a payload later on the receiving side.
        handler.handle(received, new Context(flow, receiver, game));
    }

    // The host has one thread, so work runs at once.
    private record Context(PacketFlow flow, Player player, StandInGame game) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            task.run();
        }

        @Override
        public void disconnect(Component reason) {
            game.disconnected(reason);
        }
    }
}
