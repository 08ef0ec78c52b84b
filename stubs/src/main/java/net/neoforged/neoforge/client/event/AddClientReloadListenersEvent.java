// Stand-in for NeoForge's AddClientReloadListenersEvent: resource reload listeners of the client, by id.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, PreparableReloadListener> listeners;

    public AddClientReloadListenersEvent(Map<Identifier, PreparableReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Duplicate reload listener " + id);
        }
    }
}
