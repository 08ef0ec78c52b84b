// Stand-in for the game's ResourceKey: interned per registry and id, so == compares keys.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/**
 * Unlike the game's key, this keeps only its id, not the registry it belongs to.
 */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final Identifier identifier;

    private ResourceKey(Identifier identifier) {
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(String registry, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + id, key -> new ResourceKey<>(id));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) { return intern(registry.identifier.toString(), id); }
    public static <T> ResourceKey<Registry<T>> createRegistryKey(String path) { return intern("root", Identifier.withDefaultNamespace(path)); }
    public Identifier identifier() { return identifier; }
}
