// Stand-in for the game's Identifier.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.nio.file.Path;

public record Identifier(String namespace, String path) {
    public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }

    /**
     * No character checks here, unlike the game, which throws on an invalid id; ":x" gives an
     * empty namespace here, not minecraft.
     */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public Identifier withSuffix(String suffix) { return new Identifier(namespace, path + suffix); }

    public Path resolveAgainst(Path root) { return root.resolve(namespace).resolve(path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
