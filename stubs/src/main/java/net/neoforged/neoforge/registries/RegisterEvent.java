// Stand-in for NeoForge's RegisterEvent: posted once per registry on the mod bus; entries registered here exist from then on.
package net.neoforged.neoforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<Identifier, Object> entries = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers the supplied value under name when key is this event's registry; a name given twice is refused. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier name, Supplier<T> valueSupplier) {
        if (!key.equals(registryKey)) {
            return;
        }
        if (entries.containsKey(name)) {
            throw new IllegalStateException("Duplicate registration " + name + " in " + registryKey);
        }
        entries.put(name, valueSupplier.get());
    }

    /** What registered, in order (the host reads it). */
    public Map<Identifier, Object> getEntries() {
        return Collections.unmodifiableMap(entries);
    }
}
