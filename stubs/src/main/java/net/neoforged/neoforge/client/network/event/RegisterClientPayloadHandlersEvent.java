// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent: the client's handlers for payload types it receives.
package net.neoforged.neoforge.client.network.event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers = new HashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (handlers.putIfAbsent(type, handler) != null) {
            throw new IllegalStateException("Client payload handler already registered for " + type.id());
        }
    }

    public Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }
}
