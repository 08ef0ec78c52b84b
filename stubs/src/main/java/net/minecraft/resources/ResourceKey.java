// Stand-in for the game's ResourceKey: an interned (registry, id) pair, so == compares keys.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry.identifier + " / " + id, ignored -> new ResourceKey<>(registry.identifier, id));
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        @SuppressWarnings("unchecked")
        ResourceKey<Registry<T>> key = (ResourceKey<Registry<T>>) VALUES.computeIfAbsent(ROOT + " / " + id, ignored -> new ResourceKey<>(ROOT, id));
        return key;
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(String path) {
        return createRegistryKey(Identifier.withDefaultNamespace(path));
    }

    public Identifier identifier() { return identifier; }

    @Override
    public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
}
