// Stand-in for NeoForge's DeferredRegister: collects a mod's entries for one registry and creates them at its RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<Identifier, Function<Identifier, ? extends T>> factories = new LinkedHashMap<>();
    private final Map<Identifier, DeferredHolder<T, ? extends T>> holders = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /**
     * Unlike NeoForge, this stub keeps accepting names after its RegisterEvent has fired, so those
     * late entries are never created.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        if (factories.putIfAbsent(id, factory) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        holders.put(id, holder);
        return holder;
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, id -> supplier.get());
    }

    /**
     * A second call adds a second listener here, where NeoForge throws.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        // Keys are compared by identity here; NeoForge compares them with equals.
        if (event.getRegistryKey() != registryKey) {
            return;
        }
        factories.forEach((id, factory) -> {
            T value = factory.apply(id);
            event.register(registryKey, id, () -> value);
            ((DeferredHolder<T, T>) holders.get(id)).bind(value);
        });
    }
}
