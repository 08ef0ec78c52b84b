// Stand-in for NeoForge's RegisterEvent: posted once per registry on the mod bus; entries registered here exist from then on.
package net.neoforged.neoforge.registries;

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

    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier name, Supplier<T> valueSupplier) {
        // Keys are compared by identity here; NeoForge uses equals.
        if (key == registryKey) {
            // A repeated name replaces the earlier value here, where the game's registry throws on
            // a duplicate key.
            entries.put(name, valueSupplier.get());
        }
    }

    public Map<Identifier, Object> getEntries() {
        return entries;
    }
}
